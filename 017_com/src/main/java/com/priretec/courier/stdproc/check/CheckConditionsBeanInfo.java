/*
 * Gives CheckConditions its bean metadata: a hidden procedure whose single property, conditions,
 * is a list of Condition items. The procedure class and the item class are resolved on first use
 * into static fields shared by all instances.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
 * BeanInfo для процедуры проверки полей по условиям
 */
public class CheckConditionsBeanInfo extends SimpleBeanInfo implements IBeanConstants {
	Class bean = checkConditionsClass == null ? (checkConditionsClass = classForName("com.priretec.courier.stdproc.check.CheckConditions")) : checkConditionsClass;

	String name = "Процедура \"Проверка условий\"";

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(bean);
		desc.setDisplayName(name);
		desc.setShortDescription(name);
		desc.setHidden(true);
		desc.setValue("ListDescription", "Процедуры");
		desc.setValue("PropertyOrder", new String[] { "conditions" });
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			Vector list = new Vector();
			// conditions resolves through getConditions and setConditions. If either is missing,
			// IntrospectionException is rethrown as Error.
			PropertyDescriptor pd = new PropertyDescriptor("conditions", bean);
			pd.setDisplayName("Условия");
			pd.setValue("ContentName", "Условие");
			// The item type is Condition, and ordered is false, matching the ordered flag declared
			// on getConditions.
			pd.setValue("ContentType", conditionClass == null ? (conditionClass = classForName("com.priretec.courier.stdproc.check.conditions.Condition")) : conditionClass);
			pd.setValue("ordered", Boolean.FALSE);
			list.addElement(pd);

			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.copyInto(rv);
			return rv;
		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	public int getDefaultPropertyIndex() {
		// Index 0 refers to conditions, the only property returned.
		return 0;
	}

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError and keeps the original as its cause, so
	 * a missing class makes creating this BeanInfo fail.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError ex = new NoClassDefFoundError();
			ex.initCause(e);
			throw ex;
		}
	}

	static Class conditionClass, checkConditionsClass;
}
