/*
 * Describes NetworkAccess to bean-based editors as a hidden bean exposing name, transportNetwork
 * and context with Russian labels.
 */
package com.priretec.courier.pd.transport;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class NetworkAccessBeanInfo extends SimpleBeanInfo {
    private static final Class beanClass = com.priretec.courier.pd.transport.NetworkAccess.class;

    public BeanDescriptor getBeanDescriptor() {
    	BeanDescriptor desc = new BeanDescriptor(beanClass);
    	desc.setDisplayName("Способ связи");
    	desc.setShortDescription("Способ связи");
    	desc.setHidden(true);
        desc.setValue("ListDescription", "Способы связи");
        // Sets the editor display order and a plural list title; these are custom keys read by the
        // editor that consumes them.
        desc.setValue("PropertyOrder", new String[] {
                "name",
                "transportNetwork",
                "context",
        });
        return desc;
    }
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor name = new PropertyDescriptor("name", beanClass);
            name.setDisplayName("Наименование");
            name.setShortDescription("Наименование");
            
            PropertyDescriptor network = new PropertyDescriptor("transportNetwork", beanClass);
            network.setDisplayName("Сеть");
            network.setShortDescription("Сеть передачи документов");
            
            PropertyDescriptor context = new PropertyDescriptor("context", beanClass);
            context.setDisplayName("Настройки доступа");
            context.setShortDescription("Настройки доступа");
            // Marks context as depending on transportNetwork, since the fallback context comes
            // from the network.
            context.setValue("dependsOn","transportNetwork");
            
            PropertyDescriptor[] rv = {
                    name, network, context,
            };
            return rv;
        }
        catch (IntrospectionException e) {
            // A missing getter or setter surfaces here as an unchecked Error.
            throw new Error(e.toString());
        }
    }
    public int getDefaultPropertyIndex() {
        // Index into the descriptor array: 1 selects transportNetwork.
        return 1;
    }
}
