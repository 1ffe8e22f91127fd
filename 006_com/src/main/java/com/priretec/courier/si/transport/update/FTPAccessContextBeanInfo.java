/*
 * Describes FTPAccessContext to JavaBeans introspection with a bean descriptor and five property
 * descriptors: server address, port, two timeouts and the update directory. The bean descriptor
 * also carries keyed extra values. The parent ProxyAccessContextBeanInfo descriptor and properties
 * go under "ParentBeanDescriptor" and "ParentProperties", and the display order goes under
 * "PropertyOrder". An editor that reads those keys can then show the inherited proxy settings next
 * to the FTP ones, in a fixed order.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.si.transport.ProxyAccessContextBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

public class FTPAccessContextBeanInfo extends ProxyAccessContextBeanInfo {
	/**
	 * Every descriptor here is built against this class, because PropertyDescriptor looks up the
	 * getter and setter on it by property name.
	 */
	private static final Class ftpBeanClass = FTPAccessContext.class;

	@Override
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(ftpBeanClass);
		desc.setDisplayName("Настройки FTP");
		desc.setShortDescription("Обмен файлами по FTP (TCP)");
		desc.setValue("ParentBeanDescriptor", super.getBeanDescriptor());
		desc.setValue("ParentProperties", super.getPropertyDescriptors());
		// These names match, one for one and in the same order, the descriptors returned by
		// getPropertyDescriptors.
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
			// Each constructor call looks up the accessor pair for the name on FTPAccessContext
			// and throws IntrospectionException if either is missing.
			pd = new PropertyDescriptor("serverAddress", ftpBeanClass);
			pd.setDisplayName("Адрес сервера FTP");
			pd.setShortDescription("Адрес сервера FTP");
			list.add(pd);
			pd = new PropertyDescriptor("serverPort", ftpBeanClass);
			pd.setDisplayName("Порт сервера FTP");
			pd.setShortDescription("Порт сервера FTP");
			list.add(pd);
			pd = new PropertyDescriptor("connectionTimeOut", ftpBeanClass);
			pd.setDisplayName("Время ожидания соединения с сервером");
			pd.setShortDescription("Время ожидания соединения с сервером");
			list.add(pd);
			pd = new PropertyDescriptor("readTimeOut", ftpBeanClass);
			pd.setDisplayName("Время ожидания ответа сервера");
			pd.setShortDescription("Время ожидания ответа сервера");
			list.add(pd);
			pd = new PropertyDescriptor("exchangePoint", ftpBeanClass);
			pd.setDisplayName("Каталог с обновлениями");
			pd.setShortDescription("Каталог с обновлениями");
			list.add(pd);
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		} catch (IntrospectionException ex) {
			// An introspection failure becomes an unchecked Error, so a renamed accessor fails the
			// whole call rather than yielding a partial list.
			throw new Error(ex.toString());
		}
	}

	@Override
	public int getDefaultPropertyIndex() {
		// Index 0 is "serverAddress", the first descriptor added.
		return 0;
	}
}
