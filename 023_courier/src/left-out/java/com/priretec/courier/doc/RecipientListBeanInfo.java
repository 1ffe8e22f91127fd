/*
 * Describes RecipientList to java.beans introspection with a bean descriptor and two property
 * descriptors, name and toAll, listed in the same order in both PropertyOrder and the returned
 * array.
 */
package com.priretec.courier.doc;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Информация для создания редактора значений списков адресатов
 *
 */
public class RecipientListBeanInfo extends SimpleBeanInfo {

    private static final Class<?> beanClass = RecipientList.class;

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Список адресатов");
        desc.setShortDescription("Список адресатов");
        // Unlike the other BeanInfo classes here, neither the hidden flag nor a ListDescription
        // attribute is set.
        desc.setValue("PropertyOrder", new String[] { "name", "toAll" });
        return desc;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>(2);
            PropertyDescriptor pd = new PropertyDescriptor("name", beanClass);
            pd.setDisplayName("Наименование");
            pd.setShortDescription("Наименование списка адресатов");
            list.add(pd);
            pd = new PropertyDescriptor("toAll", beanClass);
            pd.setDisplayName("Всем");
            pd.setShortDescription("Адресатами являются все внешние организации");
            list.add(pd);
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch (IntrospectionException e) {
            // An IntrospectionException, for example when RecipientList has no setter for toAll,
            // becomes an Error whose message is the exception's text.
            throw new Error(e.toString());
        }
    }

    @Override
    public int getDefaultPropertyIndex() {
        // 0 selects name, the first descriptor added.
        return 0;
    }
}
