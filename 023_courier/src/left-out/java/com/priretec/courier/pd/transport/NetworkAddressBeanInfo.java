package com.priretec.courier.pd.transport;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
* Класc <code>NetworkAddressBeanInfo</code> обеспечивает возможность подготовки
* форм заполнения свойст класса {@link NetworkAddress}.
* Обычно классы BeanInfo следуют непосредственно за классами, для которых они
* предоставляют информацию, но могут также могут быть и отдельно.<p>
 *
 */

public class NetworkAddressBeanInfo extends SimpleBeanInfo {
    private final static Class beanClass = NetworkAddress.class;

    public NetworkAddressBeanInfo() {
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(beanClass);
        descriptor.setDisplayName("Адрес в сети передачи");
        descriptor.setShortDescription("Адрес в сети передачи");
        // This order puts the network first, while the descriptor array below lists address first.
        descriptor.setValue("PropertyOrder",
                                    new String[]{
                                                "transportNetwork", "address"});
        return descriptor;
    }


    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            Vector list = new Vector();

            PropertyDescriptor pd = new PropertyDescriptor("address", beanClass);
            pd.setDisplayName("Адрес");
            pd.setShortDescription("Электронный адрес в сети передачи");
            list.addElement(pd);

            pd = new PropertyDescriptor("transportNetwork", beanClass);
            pd.setDisplayName("Сеть передачи");
            pd.setShortDescription("Сеть передачи");
            list.addElement(pd);

            // The array is sized to the list, so copyInto keeps the insertion order: address, then
            // transportNetwork.
            PropertyDescriptor[] result = new PropertyDescriptor[list.size()];
            list.copyInto(result);
            return result;
        } catch (IntrospectionException ex) {
            // A missing accessor on NetworkAddress surfaces here as an Error, not a checked
            // exception.
            throw new Error(ex.toString());
        }
    }

    /**
     * A bean may have a "default" property that is the property that will
     * mostly commonly be initially chosen for update by human's who are
     * customizing the bean.
     * @return Index of default property in the PropertyDescriptor array
     * 		returned by getPropertyDescriptors.
     * <P>	Returns -1 if there is no default property.
     */
    public int getDefaultPropertyIndex() {
        // Index 0 is address, the first element added to the list, not the first name in
        // PropertyOrder.
        return 0;
    }
}
