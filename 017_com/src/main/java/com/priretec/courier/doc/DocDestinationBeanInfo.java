/*
 * Describes DocDestination to the JavaBeans introspector as a read-only bean. It supplies a bean
 * descriptor with Russian display texts, list and property-order attributes, and six property
 * descriptors: the target organisation plus five batch-status getters. Each descriptor names its
 * getter and passes null as setter. The two time properties also carry a timestamp cell renderer
 * class as an attribute.
 */
package com.priretec.courier.doc;

import com.priretec.ui.table.TimestampCellRenderer;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class DocDestinationBeanInfo extends SimpleBeanInfo {
    private static final Class beanClass = DocDestination.class;

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Адресат");
        desc.setShortDescription("Адресат документа");
        desc.setValue("ListDescription", "Список адресатов");
        // This order lists the same six names that getPropertyDescriptors builds, so a renamed
        // property has to change in both places.
        desc.setValue("PropertyOrder", new String[] {
                    "targetOrg", "batchFileName", "batchSended",
                    "batchSendedTime", "batchDelivered", "batchDeliveredTime"
                });
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            ArrayList list = new ArrayList();
            PropertyDescriptor pd;
            {
                // A null write method makes the property read-only. The read method is looked up
                // by this name on DocDestination, and an IntrospectionException is thrown if it is
                // missing.
                pd = new PropertyDescriptor("targetOrg", beanClass, "getTargetOrg", null);
                pd.setDisplayName("Адресат");
                pd.setShortDescription("Адресат документа");
                list.add(pd);
            }
            {
                pd = new PropertyDescriptor("batchFileName", beanClass, "getBatchFileName", null);
                pd.setDisplayName("Пакет");
                pd.setShortDescription("Пакет документов");
                list.add(pd);
            }
            {
                pd = new PropertyDescriptor("batchSended", beanClass, "isBatchSended", null);
                pd.setDisplayName("Отправлен");
                pd.setShortDescription("Пакет документов отправлен адресату");
                list.add(pd);
            }
            {
                pd = new PropertyDescriptor("batchSendedTime", beanClass, "getBatchSendedTime", null);
                // The renderer class is only stored as a named attribute on the descriptor;
                // nothing here installs it on a table.
                pd.setValue("TableCellRendererClass", TimestampCellRenderer.class);
                pd.setDisplayName("Дата отправки");
                pd.setShortDescription("Дата отправки пакета документов адресату");
                list.add(pd);
            }
            {
                pd = new PropertyDescriptor("batchDelivered", beanClass, "isBatchDelivered", null);
                pd.setDisplayName("Доставлен");
                pd.setShortDescription("Пакет документов доставлен адресату");
                list.add(pd);
            }
            {
                pd = new PropertyDescriptor("batchDeliveredTime", beanClass, "getBatchDeliveredTime", null);
                pd.setValue("TableCellRendererClass", TimestampCellRenderer.class);
                pd.setDisplayName("Дата доставки");
                pd.setShortDescription("Дата доставки пакета документов адресату");
                list.add(pd);
            }
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch (IntrospectionException exc) {
            // A missing getter cannot be recovered from at run time, so the checked exception
            // becomes an Error carrying only its message text.
            throw new Error(exc.toString());
        }
    }

    public int getDefaultPropertyIndex() {
        // Index 0 is targetOrg, the first descriptor added to the list.
        return 0;
    }
}
