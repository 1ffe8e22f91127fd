/*
 * Describes HTTPAccessContext to JavaBeans introspection in the same shape as the FTP descriptor
 * info. It lists five properties (address, port, connection timeout, read timeout and updates
 * directory) with HTTP-specific labels. The parent ProxyAccessContextBeanInfo descriptor and its
 * properties are attached under "ParentBeanDescriptor" and "ParentProperties". The intended
 * display order is attached under "PropertyOrder", so an editor reading these keys can merge the
 * proxy settings with the HTTP ones.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.si.transport.ProxyAccessContextBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

public class HTTPAccessContextBeanInfo extends ProxyAccessContextBeanInfo {
	/**
	 * Class used for every accessor lookup in this descriptor info.
	 */
	private static final Class httpBeanClass = HTTPAccessContext.class;

	@Override
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(httpBeanClass);
		desc.setDisplayName("Настройки HTTP");
		desc.setShortDescription("Обмен файлами по HTTP (TCP)");
		desc.setValue("ParentBeanDescriptor", super.getBeanDescriptor());
		desc.setValue("ParentProperties", super.getPropertyDescriptors());
		// This order must list the same property names that getPropertyDescriptors returns.
		desc.setValue("PropertyOrder",
				new String[] { "serverAddress", "serverPort",
						"connectionTimeOut", "readTimeOut", "exchangePoint" });
		desc.setValue("ParentBeanDescriptor", super.getBeanDescriptor());
		desc.setValue("ParentProperties", super.getPropertyDescriptors());
		return desc;
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor pd;
			List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>(1);
			// Throws IntrospectionException when HTTPAccessContext lacks a getter or setter for
			// the name; the getters and setters are shown for all five names.
			pd = new PropertyDescriptor("serverAddress", httpBeanClass);
			pd.setDisplayName("Адрес сервера HTTP");
			pd.setShortDescription("Адрес сервера HTTP");
			list.add(pd);
			pd = new PropertyDescriptor("serverPort", httpBeanClass);
			pd.setDisplayName("Порт сервера HTTP");
			pd.setShortDescription("Порт сервера HTTP");
			list.add(pd);
			pd = new PropertyDescriptor("connectionTimeOut", httpBeanClass);
			pd.setDisplayName("Время ожидания соединения с сервером");
			pd.setShortDescription("Время ожидания соединения с сервером");
			list.add(pd);
			pd = new PropertyDescriptor("readTimeOut", httpBeanClass);
			pd.setDisplayName("Время ожидания ответа сервера");
			pd.setShortDescription("Время ожидания ответа сервера");
			list.add(pd);
			pd = new PropertyDescriptor("exchangePoint", httpBeanClass);
			pd.setDisplayName("Каталог с обновлениями");
			pd.setShortDescription("Каталог с обновлениями");
			list.add(pd);
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		} catch (IntrospectionException ex) {
			// The checked exception is wrapped in an Error, so callers never get a partially
			// filled array.
			throw new Error(ex.toString());
		}
	}

	@Override
	public int getDefaultPropertyIndex() {
		// Points at "serverAddress", added first.
		return 0;
	}
}
