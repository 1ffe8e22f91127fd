package com.priretec.courier.pd.transport;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
* Класc <code>TransportNetworkBeanInfo</code> обеспечивает возможность подготовки
 * форм заполнения свойст класса {@link TransportNetwork}.
 * Обычно классы BeanInfo следуют непосредственно за классами, для которых они
 * предоставляют информацию, но могут также могут быть и отдельно.<p>
 *
 */

public class TransportNetworkBeanInfo extends SimpleBeanInfo {
    private final static Class beanClass = TransportNetwork.class;

    public TransportNetworkBeanInfo() {
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(beanClass);
        descriptor.setDisplayName("Сеть передачи документов");
        descriptor.setShortDescription("Сеть передачи документов");
        descriptor.setHidden(true);
        descriptor.setValue("ListDescription",
                            "Сети передачи документов");
        // The same order as the descriptor array returned below.
        descriptor.setValue("PropertyOrder",
                            new String[]{
                            "name", "transportType"});
        return descriptor;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor name = new PropertyDescriptor(
                    "name", beanClass);
            name.setDisplayName("Наименование");
            name.setShortDescription("Наименование");

            PropertyDescriptor trans = new PropertyDescriptor(
                    "transportType", beanClass);
            trans.setDisplayName("Тип транспорта");
            trans.setShortDescription("Тип транспорта");

            PropertyDescriptor[] result = {name, trans};
            return result;

        } catch (IntrospectionException ex) {
            // A missing accessor on TransportNetwork surfaces here as an Error, not a checked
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
        // Index 0 is name; swapping the two descriptors would make transportType the default.
        return 0;
    }
}
