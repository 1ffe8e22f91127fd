/*
 * Describes CSCPAccessContext to the JavaBeans introspector. It exposes only exchangePoint and
 * attaches the parent bean info's descriptor and properties under named keys.
 */
package com.priretec.courier.si.transport.cscp;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.Vector;

public class CSCPAccessContextBeanInfo extends CSCPBaseAccessContextBeanInfo {

	/**
	 * Resolved by class name once, when the class is initialised. If the class is missing, a
	 * NoClassDefFoundError is raised that carries the original exception as its cause.
	 */
	private static final Class beanClass = accessContextBeanClass();

	static Class cachedAccessContextClass;

	static Class accessContextBeanClass() {
		return cachedAccessContextClass == null ? (cachedAccessContextClass = classForName("com.priretec.courier.si.transport.cscp.CSCPAccessContext")) : cachedAccessContextClass;
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Параметры обмена");
		desc.setShortDescription("Параметры обмена");

		// The inherited descriptor and property list go under these keys, and PropertyOrder names
		// only the property added here.
		desc.setValue("ParentBeanDescriptor", super.getBeanDescriptor());
		desc.setValue("ParentProperties", super.getPropertyDescriptors());
		desc.setValue("PropertyOrder", new String[] { "exchangePoint" });
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {

			Vector list = new Vector();
			PropertyDescriptor pd;

			// Needs getExchangePoint and setExchangePoint on the bean class. If they are missing,
			// an IntrospectionException follows, which is turned into an Error below.
			pd = new PropertyDescriptor("exchangePoint", beanClass);
			pd.setDisplayName("Каталог обмена");
			pd.setShortDescription("Базовый каталог обмена");
			list.addElement(pd);

			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.copyInto(rv);
			return rv;

		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	/**
	 * Index 0 is exchangePoint, the only descriptor returned.
	 */
	public int getDefaultPropertyIndex() {
		return 0;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
