/*
 * Gives FileAccessContext a display name and exposes one editable property, the exchange
 * directory, to introspection. It extends SimpleBeanInfo directly, so no proxy properties are
 * merged in.
 */
package com.priretec.courier.si.transport.update;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class FileAccessContextBeanInfo extends SimpleBeanInfo {
	private static final Class beanClass = FileAccessContext.class;

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Обновление через файловый обмен");
		desc.setShortDescription("Обновление через файловый обмен");
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// Needs getExchangePoint and setExchangePoint on FileAccessContext; a failed lookup is
			// rethrown as an Error.
			PropertyDescriptor point = new PropertyDescriptor("exchangePoint", beanClass);
			point.setDisplayName("Каталог обмена");
			point.setShortDescription("Базовый каталог обмена");
			return new PropertyDescriptor[] { point };
		} catch (IntrospectionException ex) {
			throw new Error(ex.toString());
		}
	}

	public int getDefaultPropertyIndex() {
		return 0;
	}
}
