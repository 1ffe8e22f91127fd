/*
 * Describes PhoneNumberList to bean-property tools. It gives the class a display name and
 * description, and exposes exactly two properties, "list" and "moveSuccessTop", with labels and an
 * order. "list" is the default property.
 */
package com.priretec.courier.si.transport;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
 * An BeanInfo for a {@link PhoneNumberList}
 */
public class PhoneNumberListBeanInfo extends SimpleBeanInfo {
    
    private static final Class beanClass = PhoneNumberList.class;
    
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Телефоны");
        desc.setShortDescription("Список номеров телефонов");
        // A named value stored on the descriptor. Standard introspection does not act on it; only
        // code that looks up "PropertyOrder" uses it.
        desc.setValue("PropertyOrder", new String[] { "list", "moveSuccessTop" });
        return desc;
    }    
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            Vector list = new Vector();
            PropertyDescriptor pd;
            
            // PropertyDescriptor finds the getter and setter by bean naming rules on beanClass. It
            // throws IntrospectionException if they are missing.
            pd = new PropertyDescriptor("list", beanClass);
            pd.setDisplayName("Номера телефонов");
            pd.setShortDescription("Номера телефонов");
            list.addElement(pd);
            
            pd = new PropertyDescriptor("moveSuccessTop", beanClass);
            pd.setDisplayName("Перемещать успешные в начало");
            pd.setShortDescription("Перемещать номер в начало списка при успешном соединении");
            list.addElement(pd);
                        
            PropertyDescriptor rv[] = new PropertyDescriptor[list.size()];            
            list.copyInto(rv);
            return rv;
        } catch (IntrospectionException e) {
            // getPropertyDescriptors cannot declare a checked exception, so a missing accessor
            // surfaces as an Error.
            throw new Error(e.toString());
        }
    }
    
    /**
     * Index 0 is "list", the first descriptor in the returned array.
     */
    public int getDefaultPropertyIndex() { return 0; }
}
