/*
 * Supplies java.beans metadata for XMLMenuBar: a Russian display name and short description, with
 * no properties described.
 */
package com.priretec.ui.xmlmenu.main;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Информация о панели меню
 */
public class XMLMenuBarBeanInfo extends SimpleBeanInfo {
    private final static Class       beanClass = XMLMenuBar.class;
    
    public XMLMenuBarBeanInfo() {
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor (beanClass);

        desc.setDisplayName ("Панель меню");
        desc.setShortDescription ("Панель меню");
        desc.setValue("PropertyOrder", new String[] {""});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // An empty array, unlike the null returned by SimpleBeanInfo, makes Introspector skip
        // reflective discovery of this class's properties.
        return new PropertyDescriptor[0];
    }

    public int getDefaultPropertyIndex() {
        return 0;
    }
}
