package com.priretec.courier.process;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

/**
* Класc <code>IncomeDocTypeSetupHolderBeanInfo</code> обеспечивает возможность
 * подготовки форм заполнения свойст класса {@link IncomeDocTypeSetupHolder}.
 * Обычно классы BeanInfo следуют непосредственно за классами, для которых они
 * предоставляют информацию, но могут также могут быть и отдельно.<p>
 *
 */

public class IncomeDocTypeSetupHolderBeanInfo extends SimpleBeanInfo {

    private final static Class beanClass = IncomeDocTypeSetupHolder.class;


    public IncomeDocTypeSetupHolderBeanInfo() {
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(beanClass);

        descriptor.setDisplayName("Параметры обработки");
        descriptor.setShortDescription("Параметры обработки входящих документов");
        descriptor.setValue("ListDescription",
                                 "Параметры обработки входящих документов");
        // The names listed here match the descriptors below, in the same order.
        descriptor.setValue("PropertyOrder",
                                new String[]{"type", "returnBad", "process",
                                                   "archive", "acceptRepeated"});
        return descriptor;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            ArrayList list = new ArrayList();
            PropertyDescriptor pd;

            // A read method with a null write method makes type read-only, so the holder needs
            // getType but no setter.
            pd = new PropertyDescriptor("type", beanClass, "getType",
                                        null);
            pd.setDisplayName("Тип документа");
            pd.setShortDescription("Тип документа");

            list.add(pd);

            // The two-argument form requires a standard getter (or is-getter) and a setter on the
            // holder; the next three properties follow the same rule.
            pd = new PropertyDescriptor("returnBad", beanClass);
            pd.setDisplayName("Возвращать ошибочные");
            pd.setShortDescription("Возвращать ошибочные документы");

            list.add(pd);

            pd = new PropertyDescriptor("process", beanClass);
            pd.setDisplayName("Обрабатывать");
            pd.setShortDescription("Обрабатывать");

            list.add(pd);

            pd = new PropertyDescriptor("archive", beanClass);
            pd.setDisplayName("Архивировать");
            pd.setShortDescription("Архивировать");

            list.add(pd);

            pd = new PropertyDescriptor("acceptRepeated", beanClass);
            pd.setDisplayName("Принимать повторные");
            pd.setShortDescription("Принимать повторные документы");

            list.add(pd);

            PropertyDescriptor[] result = new PropertyDescriptor[list.size()];
            // The array is pre-sized, so toArray fills it in insertion order.
            list.toArray(result);

            return result;

        } catch (IntrospectionException ex) {
            // Any property without the expected accessors surfaces here as an Error, not a checked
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
        // Index 0 is the read-only type property, the first element added to the list.
        return 0;
    }

}
