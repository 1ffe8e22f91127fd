/*
 * Describes CSCPAccessContext to bean-based property editors: a bean descriptor with display
 * texts, the parent's descriptor and properties, and a display order, plus one descriptor per CSCP
 * property.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.si.transport.DUNAccessContextBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

public class CSCPAccessContextBeanInfo extends DUNAccessContextBeanInfo {

    private static final Class cscpBeanClass = CSCPAccessContext.class;

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(cscpBeanClass);
        desc.setDisplayName("Настройки CSCP");
        desc.setShortDescription("Обмен файлами по CSCP (TCP)");
        // The parent descriptor and properties are stored as named values so an editor can also
        // show the inherited settings.
        desc.setValue("ParentBeanDescriptor", super.getBeanDescriptor());
        desc.setValue("ParentProperties", super.getPropertyDescriptors());
        // The display order differs from the array order returned by getPropertyDescriptors.
        desc.setValue("PropertyOrder", new String[]{"serverAddress", "serverPort", "sep", "packetSize", "exchangePoint"});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>(1);
            PropertyDescriptor pd;
            //----------------------------------------
            pd = new PropertyDescriptor("exchangePoint", cscpBeanClass);
            pd.setDisplayName("Каталог обмена");
            pd.setShortDescription("Базовый каталог обмена");
            list.add(pd);
            //----------------------------------------
            pd = new PropertyDescriptor("serverAddress", cscpBeanClass);
            pd.setDisplayName("Адрес сервера CSCP");
            pd.setShortDescription("Адрес сервера CSCP");
            list.add(pd);
            //----------------------------------------
            pd = new PropertyDescriptor("serverPort", cscpBeanClass);
            pd.setDisplayName("Порт сервера CSCP");
            pd.setShortDescription("Порт сервера CSCP");
            list.add(pd);
            //----------------------------------------
            pd = new PropertyDescriptor("sep", cscpBeanClass);
            pd.setDisplayName("Разделитель");
            pd.setShortDescription("Разделитель имён на сервере");
            list.add(pd);
            //----------------------------------------
            pd = new PropertyDescriptor("packetSize", cscpBeanClass);
            pd.setDisplayName("Размер пакета");
            pd.setShortDescription("Размер пакета при обмене");
            list.add(pd);
            //----------------------------------------
            PropertyDescriptor rv[] = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch (IntrospectionException e) {
            // A missing accessor is rethrown as an Error with only the message text.
            throw new Error(e.toString());
        }
    }

    public int getDefaultPropertyIndex() {
        // Index 0 is exchangePoint, the first descriptor added above.
        return 0;
    }
}
