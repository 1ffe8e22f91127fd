/*
 * Describes NetworkAddress to bean-based editors with two properties, address and
 * transportNetwork, and Russian labels.
 */
package com.priretec.courier.pd.transport;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class NetworkAddressBeanInfo extends SimpleBeanInfo {
    private static final Class beanClass = com.priretec.courier.pd.transport.NetworkAddress.class;

    /* (non-Javadoc)
     * @see java.beans.BeanInfo#getBeanDescriptor()
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Адрес в сети передачи");
        desc.setShortDescription("Адрес в сети передачи");
        // The display order puts transportNetwork first, though the descriptor array lists address
        // first.
        desc.setValue("PropertyOrder", new String[] {
            "transportNetwork",
            "address",
        });

        return desc;
    }
    /* (non-Javadoc)
     * @see java.beans.BeanInfo#getPropertyDescriptors()
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Descriptors are collected in a Vector and copied into an array of exactly its size.
            Vector list = new Vector();
            PropertyDescriptor pd;

            pd = new PropertyDescriptor("address", beanClass);
            pd.setDisplayName("Адрес");
            pd.setShortDescription("Электронный адрес в сети передачи");
            list.addElement(pd);
            
            pd = new PropertyDescriptor("transportNetwork", beanClass);
            pd.setDisplayName("Сеть передачи");
            pd.setShortDescription("Сеть передачи");
            list.addElement(pd);
            
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.copyInto(rv);
            return rv;
        }
        catch (IntrospectionException e) {
            // An introspection failure for either property is rethrown as an unchecked Error.
            throw new Error(e.toString());
        }
    }
    /* (non-Javadoc)
     * @see java.beans.BeanInfo#getDefaultPropertyIndex()
     */
    public int getDefaultPropertyIndex() {
        // Index into the descriptor array, not into PropertyOrder: 0 is address.
        return 0;
    }
}
