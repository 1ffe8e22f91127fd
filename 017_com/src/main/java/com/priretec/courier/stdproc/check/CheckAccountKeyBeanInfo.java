/*
 * Exposes CheckAccountKey to bean introspection with one editable property, bicField, the name of
 * the document field that holds the bank code. The class is resolved once into a static cache. The
 * bean is marked hidden and listed under the same procedures label the other check procedures use.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

// @pbean.bean CheckAccountKey
public class CheckAccountKeyBeanInfo extends SimpleBeanInfo implements IBeanConstants {
	Class bean = checkAccountKeyClass == null ? (checkAccountKeyClass = classForName("com.priretec.courier.stdproc.check.CheckAccountKey")) : checkAccountKeyClass;

	@Override
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(bean);
		String name = "Процедура \"Проверка ключа\"";
		desc.setDisplayName(name);
		desc.setShortDescription(name);
		desc.setHidden(true);
		desc.setValue("ListDescription", "Процедуры");
		desc.setValue("PropertyOrder", new String[] { "bicField" });
		return desc;
	}

	// @pbean.property bicField
	// @pbean.property.name Поле БИК
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			Vector list = new Vector();
			// Resolves through getBicField and setBicField on CheckAccountKey. Other properties of
			// the procedure are left out of this list.
			PropertyDescriptor pd = new PropertyDescriptor("bicField", bean);
			pd.setDisplayName("Поле БИК");
			list.addElement(pd);

			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.copyInto(rv);
			return rv;
		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	/**
	 * возвращает bicField
	 */
	@Override
	public int getDefaultPropertyIndex() {
		// Index 0 is bicField, the only descriptor returned.
		return 0;
	}

	static Class checkAccountKeyClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError ex = new NoClassDefFoundError();
			ex.initCause(e);
			throw ex;
		}
	}
}
