/*
 * Describes TransportNetwork to JavaBeans introspection: a hidden bean with Russian labels
 * exposing two properties, name and transportType.
 */
package com.priretec.courier.pd.transport;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class TransportNetworkBeanInfo extends SimpleBeanInfo {
	private static final Class beanClass = TransportNetwork.class;

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Сеть передачи документов");
		desc.setShortDescription("Сеть передачи документов");
		desc.setHidden(true);
		desc.setValue("ListDescription", "Сети передачи документов");
		// The order array uses the same property names as the descriptors built in
		// getPropertyDescriptors.
		desc.setValue("PropertyOrder", new String[] {"name", "transportType"});
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// Each descriptor finds its getX/setX accessors by name; a missing accessor raises
			// IntrospectionException, rethrown here as Error.
			PropertyDescriptor name = new PropertyDescriptor("name", beanClass);
			name.setDisplayName("Наименование");
			name.setShortDescription("Наименование");
			PropertyDescriptor trans = new PropertyDescriptor("transportType", beanClass);
			trans.setDisplayName("Тип транспорта");
			trans.setShortDescription("Тип транспорта");
			PropertyDescriptor rv[] = {name, trans};
			return rv;
		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	/**
	 * Index 0 makes name the default property.
	 */
	public int getDefaultPropertyIndex() {
		return 0;
	}
}
