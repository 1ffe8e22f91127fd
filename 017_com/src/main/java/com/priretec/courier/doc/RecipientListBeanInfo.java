/*
 * Describes RecipientList to JavaBeans introspection, exposing just the two properties "name" and
 * "toAll" with display texts and a preferred order. The bean descriptor carries that order as a
 * custom "PropertyOrder" value, and "name" is marked as the default property.
 */
package com.priretec.courier.doc;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class RecipientListBeanInfo extends SimpleBeanInfo {
    private final static Class beanClass = RecipientList.class;

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Список получателей");
        desc.setShortDescription("Список получателей");
        // A named attribute on the descriptor; the array must use the same property names as the
        // descriptors built below.
        desc.setValue("PropertyOrder",
                      new String[] {"name", "toAll"});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            ArrayList list = new ArrayList();
            PropertyDescriptor pd;

            // Each PropertyDescriptor resolves the getter and setter on RecipientList by name,
            // such as getName/setName and isToAll/setToAll.
            pd = new PropertyDescriptor("name", beanClass);
            pd.setDisplayName("Наименование");
            pd.setShortDescription("Наименование списка получателей");
            list.add(pd);
            pd = new PropertyDescriptor("toAll", beanClass);
            pd.setDisplayName("Всем");
            pd.setShortDescription("Получателями являются все внешние организации");
            list.add(pd);
            
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch (IntrospectionException e) {
            // An introspection failure means the bean class no longer matches these property
            // names, so it is rethrown as an unchecked Error rather than returning partial
            // descriptors.
            throw new Error(e.toString());
        }
    }

    /**
     * Index 0 is "name", the first descriptor added above.
     */
    public int getDefaultPropertyIndex() {
        return 0;
    }
}
