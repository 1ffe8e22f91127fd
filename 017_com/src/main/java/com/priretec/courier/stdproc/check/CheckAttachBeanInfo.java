/*
 * Supplies bean metadata for CheckAttach: a hidden procedure bean with two properties, the list of
 * Attributes entries and the error text. The procedure class and the entry class are resolved on
 * first use into static fields shared by all instances.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class CheckAttachBeanInfo extends SimpleBeanInfo implements IBeanConstants {
	Class bean = checkAttachClass == null ? (checkAttachClass = classForName("com.priretec.courier.stdproc.check.CheckAttach")) : checkAttachClass;

	String name = "Процедура \"Проверка вложений\"";

	@Override
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(bean);
		desc.setDisplayName(name);
		desc.setShortDescription(name);
		desc.setHidden(true);
		desc.setValue("ListDescription", "Процедуры");
		desc.setValue("PropertyOrder", new String[] { "attributes", "errType" });
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			Vector list = new Vector();
			PropertyDescriptor pd = new PropertyDescriptor("attributes", bean);
			pd.setDisplayName("Свойства");

			// ContentName, ContentType and ordered mark this list property as holding Attributes
			// items whose order is kept.
			pd.setValue("ContentName", "Свойство");
			pd.setValue("ContentType", attributesClass == null ? (attributesClass = classForName("com.priretec.courier.stdproc.check.Attributes")) : attributesClass);
			pd.setValue("ordered", Boolean.TRUE);
			list.addElement(pd);
			// The name errType resolves through getErrType and setErrType; it reaches the
			// capitalised ErrType field only through those accessors.
			pd = new PropertyDescriptor("errType", bean);
			pd.setDisplayName("Описание ошибки");
			list.addElement(pd);

			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.copyInto(rv);
			return rv;
		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	public int getDefaultPropertyIndex() {
		return 0;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class surfaces as NoClassDefFoundError, with the lookup failure kept as
			// its cause.
			NoClassDefFoundError ex = new NoClassDefFoundError();
			ex.initCause(e);
			throw ex;
		}
	}

	static Class checkAttachClass, attributesClass;
}
