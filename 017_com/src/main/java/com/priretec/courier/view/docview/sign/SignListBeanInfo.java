/*
 * Bean metadata for SignList, found by the Introspector through the BeanInfo naming rule. The bean
 * descriptor gives a display name, a description, a list caption and an explicit property order.
 * Each of the five properties gets a descriptor with a label and a tooltip. The creation-time
 * property also names its cell renderer class.
 */
package com.priretec.courier.view.docview.sign;

import com.priretec.ui.table.TimestampCellRenderer;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class SignListBeanInfo extends SimpleBeanInfo {

    private static final Class beanClass = SignList.class;

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass);

        desc.setDisplayName("Подпись");
        desc.setShortDescription("Подпись под документом");

        // ListDescription and PropertyOrder are custom keys. They take effect only where code
        // reads them.
        desc.setValue("ListDescription", "Список подписей");

        // Property names listed in column order. Each must match a property of SignList.
        desc.setValue("PropertyOrder", new String[]{
                    "signName", "cryptSystem", "signFormat", "checkSignState", "signCreationTime"
                });
        return desc;
    }

    /**
     * Index 0 makes signName the default property.
     */
    public int getDefaultPropertyIndex() {
        return 0;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            ArrayList<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
            PropertyDescriptor pd;
            // PropertyDescriptor finds the accessors of SignList by property name. A missing
            // getter or setter throws IntrospectionException.
            pd = new PropertyDescriptor("signName", beanClass);
            pd.setDisplayName("Наименование");
            pd.setShortDescription("Наименование");
            list.add(pd);

            pd = new PropertyDescriptor("cryptSystem", beanClass);
            pd.setDisplayName("Система");
            pd.setShortDescription("Система криптографии");
            list.add(pd);

            pd = new PropertyDescriptor("signFormat", beanClass);
            pd.setDisplayName("Формат");
            pd.setShortDescription("Формат подписи");
            list.add(pd);

            pd = new PropertyDescriptor("checkSignState", beanClass);
            pd.setDisplayName("Статус");
            pd.setShortDescription("Статус проверки подписи");
            list.add(pd);

            pd = new PropertyDescriptor("signCreationTime", beanClass);
            // A custom key that carries the renderer class as a value for code that looks it up.
            pd.setValue("TableCellRendererClass", TimestampCellRenderer.class);
            pd.setDisplayName("Создана");
            pd.setShortDescription("Дата и время создания подписи");
            list.add(pd);

            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch (IntrospectionException ex) {
            // If a name here does not match SignList's accessors, it surfaces as an Error on the
            // first call.
            throw new Error(ex.toString());
        }
    }
}
