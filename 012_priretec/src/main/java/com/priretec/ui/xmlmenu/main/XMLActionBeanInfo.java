/*
 * Supplies JavaBeans introspection metadata for XMLAction so that a bean property sheet shows it
 * with Russian display names and descriptions. The bean descriptor sets a "PropertyOrder" value, a
 * custom key read by whichever editor consults it. The property list exposes seven properties and
 * leaves out the small and large icon directories.
 */
package com.priretec.ui.xmlmenu.main;

import com.priretec.beans.editors.KeyStrokeEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class XMLActionBeanInfo extends SimpleBeanInfo
{
    private final static Class beanClass = XMLAction.class;

    /**
     * Index 0 points to "label" because it is the first descriptor added below; reordering that
     * list changes the default property.
     */
    public int getDefaultPropertyIndex()
    {
        return 0;
    }

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Действие");
        desc.setShortDescription("Элементарное действие");
        // Only label and toolTip are ordered here; the remaining properties are left to the
        // editor's own ordering.
        desc.setValue("PropertyOrder", new String[] { "label",
                "toolTip"
                });
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            ArrayList list = new ArrayList();
            // Each PropertyDescriptor(name, class) needs a matching getter and setter on XMLAction
            // or its superclass, otherwise IntrospectionException is thrown and turned into an
            // Error below.
            PropertyDescriptor pd = new PropertyDescriptor("label", beanClass);
            pd.setDisplayName("Наименование");
            pd.setShortDescription("Наименование действия");
            list.add(pd);

            pd = new PropertyDescriptor("acceleratorKey", beanClass);
            pd.setDisplayName("\"Быстрая\" клавиша");
            pd.setShortDescription("\"Быстрая\" клавиша");
            // The accelerator key is stored as a String but edited through KeyStrokeEditor instead
            // of a plain text field.
            pd.setPropertyEditorClass(KeyStrokeEditor.class);
            list.add(pd);

            pd = new PropertyDescriptor("toolTip", beanClass);
            pd.setDisplayName("Комментарий");
            pd.setShortDescription("Комментарий, отображаемый во всплывающем меню");
            list.add(pd);

            pd = new PropertyDescriptor("iconName", beanClass);
            pd.setDisplayName("Имя файла изображения");
            pd.setShortDescription("Имя файла изображения");
            list.add(pd);

            pd = new PropertyDescriptor("handlerName", beanClass);
            pd.setDisplayName("Имя класса обработчика");
            pd.setShortDescription("Имя класса обработчика");
            list.add(pd);

            pd = new PropertyDescriptor("handlerPath", beanClass);
            pd.setDisplayName("Путь к классу обработчика");
            pd.setShortDescription("Путь к классу обработчика");
            list.add(pd);

            pd = new PropertyDescriptor("enabled", beanClass);
            pd.setDisplayName("Доступность по-умолчанию");
            pd.setShortDescription("Доступность по-умолчанию");
            list.add(pd);
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }
        catch (IntrospectionException e)
        {
            throw new Error(e.toString());
        }
    }
}
