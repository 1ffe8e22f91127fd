/*
 * Describes ProxyAccessContext for JavaBeans introspection. The bean descriptor carries a display
 * name, the parent class's descriptor and properties, and the order of the six proxy properties.
 * getPropertyDescriptors builds one descriptor per property with Russian display text and special
 * editors for the proxy type and password.
 */
package com.priretec.courier.si.transport;

import com.priretec.beans.editors.PasswordEditor;
import com.priretec.courier.si.transport.update.ProxyTypeEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

public class ProxyAccessContextBeanInfo extends DUNAccessContextBeanInfo {

    private static final Class proxyBeanClass =
        ProxyAccessContext.class;

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(proxyBeanClass);

        desc.setDisplayName("Настройка PROXY сервера");
        desc.setShortDescription("Настройка PROXY сервера");
        // The parent descriptor and properties are attached as named values, not merged:
        // getPropertyDescriptors below returns only the six proxy properties.
        desc.setValue("ParentBeanDescriptor", super.getBeanDescriptor());
        desc.setValue("ParentProperties", super.getPropertyDescriptors());
        // These names must match the descriptors built below and the accessor pairs in
        // ProxyAccessContext.
        desc.setValue("PropertyOrder", new String[] {
                "useProxy",
                "proxyServerAddress", "proxyServerPort",
                "proxyType",
                "proxyUser", "proxyPassword"
        });

        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>(1);
            PropertyDescriptor pd;

            // PropertyDescriptor finds the accessors by JavaBeans naming, isUseProxy for this
            // boolean; a missing or misnamed accessor throws IntrospectionException.
            pd = new PropertyDescriptor(
               "useProxy", proxyBeanClass);

            pd.setDisplayName("Использовать PROXY");
            pd.setShortDescription("Использовать PROXY");

            list.add(pd);

            pd = new PropertyDescriptor(
               "proxyServerAddress", proxyBeanClass);

            pd.setDisplayName("Адрес PROXY сервера");
            pd.setShortDescription("Адрес PROXY сервера");

            list.add(pd);

            pd = new PropertyDescriptor(
               "proxyServerPort", proxyBeanClass);

            pd.setDisplayName("Порт PROXY сервера");
            pd.setShortDescription("Порт PROXY  сервера");

            list.add(pd);

            pd = new PropertyDescriptor(
               "proxyType", proxyBeanClass);

            pd.setDisplayName("Тип PROXY сервера");
            pd.setShortDescription("Тип PROXY  сервера");
            // Proxy.Type values are edited through ProxyTypeEditor instead of a default editor.
            pd.setPropertyEditorClass(ProxyTypeEditor.class);

            list.add(pd);

            pd = new PropertyDescriptor(
               "proxyUser", proxyBeanClass);

            pd.setDisplayName("Имя пользователя");
            pd.setShortDescription("Имя пользователя");

            list.add(pd);

            pd = new PropertyDescriptor(
               "proxyPassword", proxyBeanClass);

            pd.setDisplayName("Пароль пользователя");
            pd.setShortDescription("Пароль пользователя");
            // The password is edited through PasswordEditor instead of a plain text editor.
            pd.setPropertyEditorClass(PasswordEditor.class);

            list.add(pd);

            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch (IntrospectionException ex) {
            // A failure becomes an Error, so a renamed accessor fails on first use instead of
            // yielding a partial list.
            throw new Error(ex.toString());
        }
    }

}
