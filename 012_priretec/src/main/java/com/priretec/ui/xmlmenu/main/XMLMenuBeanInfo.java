/*
 * Supplies java.beans metadata for XMLMenu: Russian display texts and three property descriptors,
 * label, mnemonic and styleName. Label is named first in PropertyOrder and is the default
 * property.
 */
package com.priretec.ui.xmlmenu.main;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

/**
 * Информация о пункте меню
 */
public class XMLMenuBeanInfo extends SimpleBeanInfo {
    private final static Class       beanClass = XMLMenu.class;
    
    public XMLMenuBeanInfo() {
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor (beanClass);

        desc.setDisplayName ("Пункт меню");
        desc.setShortDescription ("Описание пункта меню");
        desc.setValue("PropertyOrder", new String[] {"label"});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            ArrayList list = new ArrayList();
            
            // The two-argument PropertyDescriptor requires a matching getter and setter on XMLMenu
            // for each name. A missing pair throws IntrospectionException, which is rethrown as an
            // Error.
            PropertyDescriptor pd = new PropertyDescriptor ("label", beanClass);
            pd.setDisplayName ("Наименование");
            pd.setShortDescription ("Наименование пункта меню");
            list.add(pd);
            
            pd = new PropertyDescriptor ("mnemonic", beanClass);
            pd.setDisplayName ("\"Быстрая\" клавиша");
            pd.setShortDescription ("\"Быстрая\" клавиша");
            list.add(pd);
            
			pd = new PropertyDescriptor ("styleName", beanClass);
			pd.setDisplayName ("Имя стиля");
			pd.setShortDescription ("Имя стиля");
			list.add(pd);

  	        // The list order fixes the array indexes, so label must stay first to match
  	        // getDefaultPropertyIndex.
  	        PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
			
            return rv;
        }
        catch (IntrospectionException e) {
            throw new Error (e.toString());
        }
    }

    public int getDefaultPropertyIndex() {
        return 0; // "label"
    }
}
