/*
 * Supplies java.beans metadata for XMLMenuGroup: a Russian display name and description, and a
 * single exposed property, id.
 */
package com.priretec.ui.xmlmenu.main;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

/**
 * Информация о группе
 */
public class XMLMenuGroupBeanInfo extends SimpleBeanInfo {
    private final static Class       beanClass = XMLMenuGroup.class;
    
    public XMLMenuGroupBeanInfo() {
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor (beanClass);

        desc.setDisplayName ("Группа");
        desc.setShortDescription ("Описание группы действий");
        desc.setValue("PropertyOrder", new String[] {""});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            ArrayList list = new ArrayList();
            
            // This needs getId and setId on XMLMenuGroup. If introspection fails, the exception
            // becomes an Error, because the descriptor array cannot be built without it.
            PropertyDescriptor pd = new PropertyDescriptor ("id", beanClass);
            pd.setDisplayName ("Идентификатор");
            pd.setShortDescription ("Идентификатор");
            list.add(pd);
            
  	        PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
			
            return rv;
        }
        catch (IntrospectionException e) {
            throw new Error (e.toString());
        }
    }

    /**
     * Index 0 is the id descriptor, the only element of the array.
     */
    public int getDefaultPropertyIndex() {
        return 0; // "id"
    }
}
