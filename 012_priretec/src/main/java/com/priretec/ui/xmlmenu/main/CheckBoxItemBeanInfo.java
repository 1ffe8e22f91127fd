/*
 * Describes CheckBoxItem to JavaBeans introspection: a display name and description, plus a single
 * exposed property, "selected", with its own label, which is also the default property.
 */
package com.priretec.ui.xmlmenu.main;

import com.priretec.ui.xmlmenu.wizard.tree.CheckBoxItem;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

/**
 * BeanInfo for the {@link CheckBoxItem} class.
 */
public class CheckBoxItemBeanInfo extends SimpleBeanInfo {
    private static final  Class beanClass = CheckBoxItem.class;

    public CheckBoxItemBeanInfo() {
    }
    
    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor rv = new BeanDescriptor(beanClass);
        rv.setDisplayName("\"Переключатель\"");
        rv.setShortDescription("\"Переключатель\"");  
        rv.setValue("PropertyOrder", new String[] { ""});
        return rv;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            ArrayList list = new ArrayList();
            // The constructor looks up the standard is/get and set accessors for "selected" on
            // CheckBoxItem and throws IntrospectionException if they are absent.
            PropertyDescriptor pd = new PropertyDescriptor("selected", beanClass);
            pd.setDisplayName("Выбран по-умолчанию");
            pd.setShortDescription("Выбран по-умолчанию");
            list.add(pd);
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch (IntrospectionException e) {
            // Rethrown as an Error, because the property set is fixed in code and a failure means
            // the bean class does not match it.
            throw new Error(e.toString());
        }
    }

    @Override
    public int getDefaultPropertyIndex() {
        // Index 0 refers to "selected", the only entry returned above.
        return 0;
    }
}
