/*
 * Supplies JavaBeans introspection metadata for LinkType. It provides a hidden bean descriptor
 * with Russian display texts and a "ListDescription" value, plus descriptors for the systemName,
 * ownerName and itemName properties. All three properties share the same varchar-length string
 * editor class. Classes are resolved by name through loadClass and cached in static fields.
 */
package com.priretec.courier.doc.link;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LinkTypeBeanInfo extends SimpleBeanInfo
{
    /**
     * Each BeanInfo instance holds the bean class, but the Class object itself is loaded once and
     * cached statically.
     */
    Class beanClass = linkTypeClass == null ? linkTypeClass = loadClass("com.priretec.courier.doc.link.LinkType") : linkTypeClass;

    static Class linkTypeClass;
    static Class varcharEditorClass;

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Тип связи документов");
        desc.setShortDescription("Тип связи документов");
        desc.setHidden(true);
        // An extra named attribute attached to the descriptor for tools that query it by key.
        desc.setValue("ListDescription", "Типы связей документов");
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            // Accessors are found by naming convention (getSystemName/setSystemName); a missing
            // one raises IntrospectionException.
            PropertyDescriptor systemName = new PropertyDescriptor("systemName", beanClass);
            systemName.setDisplayName("Системное название");
            systemName.setShortDescription("Системное название");
            // The editor class is loaded by name on first use; later properties reuse the cached
            // class.
            systemName.setPropertyEditorClass(varcharEditorClass == null ? varcharEditorClass = loadClass("com.priretec.beans.editors.VarcharLimitLengthStringEditor") : varcharEditorClass);

            PropertyDescriptor ownerName = new PropertyDescriptor("ownerName", beanClass);
            ownerName.setDisplayName("Название со стороны основного документа");
            ownerName.setShortDescription("Название со стороны основного документа");
            ownerName.setPropertyEditorClass(varcharEditorClass == null ? varcharEditorClass = loadClass("com.priretec.beans.editors.VarcharLimitLengthStringEditor") : varcharEditorClass);

            PropertyDescriptor itemName = new PropertyDescriptor("itemName", beanClass);
            itemName.setDisplayName("Название со стороны связанного документа");
            itemName.setShortDescription("Название со стороны связанного документа");
            itemName.setPropertyEditorClass(varcharEditorClass == null ? varcharEditorClass = loadClass("com.priretec.beans.editors.VarcharLimitLengthStringEditor") : varcharEditorClass);

            return new PropertyDescriptor[] { systemName,
                ownerName, itemName};
        }
        catch(IntrospectionException e)
        {
            // getPropertyDescriptors cannot declare the checked IntrospectionException, so it is
            // rethrown as an unchecked Error that keeps the cause.
            throw (Error) new Error(e.toString()).initCause(e);
        }
    }

    /**
     * Same lookup as in LinkField: ClassNotFoundException becomes NoClassDefFoundError with the
     * cause attached.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
