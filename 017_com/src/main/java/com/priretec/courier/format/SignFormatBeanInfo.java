/*
 * Supplies JavaBeans metadata for SignFormat. It marks the bean hidden, gives display names and
 * descriptions, and lists four read-only properties in the order set by PropertyOrder.
 */
package com.priretec.courier.format;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class SignFormatBeanInfo extends SimpleBeanInfo {
	private static final Class beanClass = SignFormat.class;

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Формат подписей");
		desc.setShortDescription("Формат подписываемых данных");
		desc.setHidden(true);
		desc.setValue("ListDescription", "Форматы подписей");
		desc.setValue("PropertyOrder",
									new String[] {"systemName", "name", "className", "legacySupport"});
		return desc;
	}
	
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			ArrayList list = new ArrayList();
			PropertyDescriptor pd;

			// Passing null as the write method makes each property read-only. A missing getter
			// throws IntrospectionException, which is rethrown as an Error.
			pd = new PropertyDescriptor("systemName", beanClass, "getSystemName", null);
			pd.setDisplayName("Системное имя");
			pd.setShortDescription("Системное имя формата");
			list.add(pd);

			pd = new PropertyDescriptor("name", beanClass, "getName", null);
			pd.setDisplayName("Наименование");
			pd.setShortDescription("Наименование формата");
			list.add(pd);

			pd = new PropertyDescriptor("className", beanClass, "getClassName", null);
			pd.setDisplayName("Класс");
			pd.setShortDescription("Наименование класса");
			list.add(pd);

			pd = new PropertyDescriptor("legacySupport", beanClass, "isLegacySupport", null);
			pd.setDisplayName("Совместимый");
			pd.setShortDescription("Совместимый с Курьер 4.x");
			list.add(pd);
			
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	public int getDefaultPropertyIndex() {
		// Index 0 selects systemName, the first descriptor added to the list.
		return 0;
	}
}
