package com.priretec.courier.pd.transport;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
* Класc <code>NetworkAccessBeanInfo</code> обеспечивает возможность подготовки
 * форм заполнения свойст класса {@link NetworkAccess}.
 * Обычно классы BeanInfo следуют непосредственно за классами, для которых они
 * предоставляют информацию, но могут также могут быть и отдельно.<p>
 *
 */

public class NetworkAccessBeanInfo extends SimpleBeanInfo {
    /**
     * Every descriptor below is built against this class, so each property name must have matching
     * accessors on NetworkAccess.
     */
    private final static Class beanClass = NetworkAccess.class;

    public NetworkAccessBeanInfo() {
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(beanClass);
        descriptor.setDisplayName("Способ связи");
        descriptor.setShortDescription("Способ связи");
        descriptor.setHidden(true);
        descriptor.setValue("ListDescription", "Способы связи");
        // The names listed here match the descriptor array returned below and appear in the same
        // order.
        descriptor.setValue("PropertyOrder",
                                new String[]{
                                            "name", "transportNetwork",
                                            "context"});
        return descriptor;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor name = new PropertyDescriptor("name",
                    beanClass);
            name.setDisplayName("Наименование");
            name.setShortDescription("Наименование");

            PropertyDescriptor network = new PropertyDescriptor(
                    "transportNetwork", beanClass);
            network.setDisplayName("Сеть");
            network.setShortDescription("Сеть передачи документов");

            PropertyDescriptor context = new PropertyDescriptor(
                    "context", beanClass);
            context.setDisplayName("Настройки доступа");
            context.setShortDescription("Настройки доступа");
            // Marks context as depending on transportNetwork, so that property must stay declared
            // in this same array.
            context.setValue("dependsOn", "transportNetwork");

            PropertyDescriptor[] result = {name, network, context};
            return result;

        } catch (IntrospectionException ex) {
            // A missing getter or setter for any named property ends up here, so renaming an
            // accessor fails at run time with an Error.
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
        // Index 1 is transportNetwork in {name, network, context}; reordering that array changes
        // the default.
        return 1;
    }
}
