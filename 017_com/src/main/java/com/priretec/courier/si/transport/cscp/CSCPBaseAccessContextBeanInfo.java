/*
 * Publishes the seven CSCPBaseAccessContext settings to the JavaBeans introspector with display
 * names and descriptions. It also attaches the parent bean info's descriptor and properties under
 * named keys. Each call builds a new descriptor array.
 */
package com.priretec.courier.si.transport.cscp;

import com.priretec.courier.si.transport.DUNAccessContextBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

public class CSCPBaseAccessContextBeanInfo extends DUNAccessContextBeanInfo {

	/**
	 * Set during class initialisation by calling cscpBeanClass, which fills the cache field
	 * declared below while it is still null. Giving that field an initializer would reset it after
	 * this line runs.
	 */
	private static final Class cscpBeanClass = cscpBeanClass();

	static Class cachedBaseAccessContextClass;

	static Class cscpBeanClass() {
		return cachedBaseAccessContextClass == null ? (cachedBaseAccessContextClass = classForName("com.priretec.courier.si.transport.cscp.CSCPBaseAccessContext")) : cachedBaseAccessContextClass;
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(cscpBeanClass);
		desc.setDisplayName("Настройки CSCP");
		desc.setShortDescription("Обмен файлами по CSCP (TCP)");

		desc.setValue("ParentBeanDescriptor", super.getBeanDescriptor());
		desc.setValue("ParentProperties", super.getPropertyDescriptors());
		// Lists the same names, in the same order, that getPropertyDescriptors adds.
		desc.setValue("PropertyOrder", new String[] {"serverAddress", "serverPort", "sep",
				"loginScript", "packetSize", "processFiles", "loginServerName"});
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			List list = new ArrayList();

			PropertyDescriptor pd;

			// Each PropertyDescriptor(name, class) looks up the get/is and set accessors by
			// JavaBeans naming, so processFiles resolves through isProcessFiles.
			pd = new PropertyDescriptor("serverAddress", cscpBeanClass);
			pd.setDisplayName("Адрес сервера CSCP");
			pd.setShortDescription("Адрес сервера CSCP");
			list.add(pd);

			pd = new PropertyDescriptor("serverPort", cscpBeanClass);
			pd.setDisplayName("Порт сервера CSCP");
			pd.setShortDescription("Порт сервера CSCP");
			list.add(pd);

			pd = new PropertyDescriptor("sep", cscpBeanClass);
			pd.setDisplayName("Разделитель");
			pd.setShortDescription("Разделитель имён на сервере");
			list.add(pd);

			pd = new PropertyDescriptor("loginScript", cscpBeanClass);
			pd.setDisplayName("Скрипт");
			pd.setShortDescription("Конфигурационный скрипт");
			list.add(pd);
			
			pd = new PropertyDescriptor("packetSize", cscpBeanClass);
			pd.setDisplayName("Размер пакета");
			pd.setShortDescription("Размер пакета при обмене");
			list.add(pd);	
			
			pd = new PropertyDescriptor("processFiles", cscpBeanClass);
			pd.setDisplayName("Синхронная обработка");
			pd.setShortDescription("Обработка файлов между передачей и приёмом");
			list.add(pd);			
			
			pd = new PropertyDescriptor("loginServerName", cscpBeanClass);
			pd.setDisplayName("Сервер регистрации");
			// Swing labels and tooltips render text that starts with <html> as HTML, so <br>
			// becomes a line break.
			pd.setShortDescription("<html>Имя сервера, в котором выполняется регистрация пользователя.<br>"
					+"Используется только в случае сервера NetWare.");
			list.add(pd);

			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			// Fills the presized array in the order the descriptors were added.
			list.toArray(rv);
			return rv;
		} catch (IntrospectionException e) {
			// An IntrospectionException, such as a missing accessor, becomes an Error, so a broken
			// bean fails immediately.
			throw new Error(e.toString());
		}
	}

	/**
	 * Index 0 is serverAddress, the first descriptor added.
	 */
	public int getDefaultPropertyIndex() {
		return 0;
	}

	/**
	 * Keeps the ClassNotFoundException as the cause of the NoClassDefFoundError it throws.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}
