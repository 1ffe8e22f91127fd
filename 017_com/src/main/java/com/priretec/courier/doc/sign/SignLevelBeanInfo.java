/*
 * Describes SignLevel to JavaBeans introspection as a hidden bean with Russian display texts and a
 * single "name" property. It also carries two named attributes, "ListDescription" and
 * "PropertyOrder", for whatever tool reads the descriptor.
 */
package com.priretec.courier.doc.sign;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class SignLevelBeanInfo extends SimpleBeanInfo
{
    private final static Class beanClass = SignLevel.class;

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Тип подписи");
        desc.setShortDescription("Тип подписи");
        desc.setHidden(true);
        desc.setValue("ListDescription","Типы подписей");
        // The order array must list names that match the descriptors built below.
        desc.setValue("PropertyOrder", new String[] {"name"});
        return desc;
    }
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            Vector list = new Vector();
            // Introspection needs the getName/setName pair on SignLevel; renaming either makes
            // this constructor throw IntrospectionException.
            PropertyDescriptor pd = new PropertyDescriptor("name",beanClass);
            pd.setDisplayName("Наименование");
            pd.setShortDescription("Наименование набора");
            list.addElement(pd);
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.copyInto(rv);
            return rv;
        }
        catch (IntrospectionException e)
        {
            // The method signature cannot declare the checked exception, so it is rethrown
            // unchecked.
            throw new Error(e.toString());
        }
    }
    public int getDefaultPropertyIndex()
    {
        // Index 0 is "name", the only descriptor returned.
        return 0;
    }
}
