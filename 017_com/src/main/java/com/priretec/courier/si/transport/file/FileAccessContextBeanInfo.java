/*
 * Supplies JavaBeans metadata for FileAccessContext, exposing exchangePoint as its only property
 * with display labels.
 */
package com.priretec.courier.si.transport.file;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class FileAccessContextBeanInfo extends SimpleBeanInfo {
    private static final Class beanClass = FileAccessContext.class;

    public BeanDescriptor getBeanDescriptor() {
	BeanDescriptor desc = new BeanDescriptor(beanClass);
	desc.setDisplayName("Обмен файлами");
	desc.setShortDescription("Обмен файлами");
	return desc;
    }

    /** Возвращает дескрипторы всех свойст, поддерживаемых этим бином.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
	try {
		// Requires getExchangePoint and setExchangePoint on FileAccessContext; both exist, so the
		// exception path is not reached with the shown class.
		PropertyDescriptor point = new PropertyDescriptor("exchangePoint", beanClass);
			point.setDisplayName("Каталог обмена");
			point.setShortDescription("Базовый каталог обмена");
		PropertyDescriptor[] rv = {point};
		return rv;
	} catch (IntrospectionException e) {
	    // Introspection failure is rethrown as an unchecked Error.
	    throw new Error(e.toString());
	}
    }

    /** Возвращает индекс свойства по умолчанию.
     */
    public int getDefaultPropertyIndex() {
	// Index 0 is exchangePoint, the only descriptor.
	return 0;
    }
}
