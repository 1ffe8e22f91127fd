/*
 * Supplies JavaBeans introspection metadata for Org: a hidden bean descriptor carrying a list
 * caption and a preferred property order, plus descriptors for three properties, one of which is
 * edited through LimitLengthStringEditor.
 */
package com.priretec.courier.doc;

import com.priretec.beans.editors.LimitLengthStringEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

public class OrgBeanInfo extends SimpleBeanInfo {

	private static final Class beanClass = Org.class;

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Организация");
		desc.setShortDescription("Организация");
		desc.setHidden(true);
		desc.setValue("ListDescription", "Организации");
		// This order puts systemName first, while the descriptor array below starts with name, so
		// the two orders differ.
		desc.setValue("PropertyOrder", new String[] {"systemName", "name", "exchangeAgreement"});
		return desc;
	}
	
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			List list = new ArrayList();
			// The two-argument constructor looks for getName and setName on Org and throws
			// IntrospectionException if either is absent.
			PropertyDescriptor pd = new PropertyDescriptor("name", beanClass);
			pd.setDisplayName("Наименование");
			pd.setShortDescription("Наименование организации");
			list.add(pd);

			pd = new PropertyDescriptor("systemName", beanClass);
			pd.setPropertyEditorClass(LimitLengthStringEditor.class);
			pd.setDisplayName("Системное имя");
			pd.setShortDescription("Имя организации в системе");
			list.add(pd);

			pd = new PropertyDescriptor("exchangeAgreement", beanClass);
			pd.setDisplayName("Форматы обмена");
			pd.setShortDescription("Соглашение о форматах обмена");
			list.add(pd);

			PropertyDescriptor [] rv = new PropertyDescriptor [list.size()];
			list.toArray(rv);
			return rv;
		} catch (IntrospectionException e) {
			// The overridden method declares no checked exceptions, so the failure is rethrown as
			// an Error with the original kept as its cause.
			throw (Error) new Error(e.toString()).initCause(e);
		}
	}

	/**
	 * The default property is "name" (at index 0).
	 * 
	 * @return the index of the default property
	 * 
	 */
	public int getDefaultPropertyIndex() {
		// This index refers to the array order built above, not to PropertyOrder, so reordering
		// the adds changes the default.
		return 0;
	}

}
