/*
 * JavaBeans metadata for the copy-field procedure: a hidden bean descriptor with display name and
 * list category, plus one editable source property that is also the default.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class CopyFieldBeanInfo extends SimpleBeanInfo implements IBeanConstants
{
	/**
	 * Resolves the bean class once into the shared static cache; a class that cannot be loaded
	 * surfaces as NoClassDefFoundError from classForName.
	 */
	Class bean = (copyFieldClass == null ? (copyFieldClass = classForName("com.priretec.courier.stdproc.fill.CopyField")) : copyFieldClass);

	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor(this.bean);
		String name = "Процедура \"Копирование поля\"";
		desc.setDisplayName(name);
		desc.setShortDescription(name);
		desc.setHidden(true);
		desc.setValue("ListDescription", "Процедуры");
		// Custom descriptor attribute; PropertyOrder lists source as the only property shown.
		desc.setValue("PropertyOrder", new String[] { "source" });
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			Vector list = new Vector();

			PropertyDescriptor pd = new PropertyDescriptor("source", this.bean);
			pd.setDisplayName("Исходное поле");
			list.addElement(pd);

			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.copyInto(rv);
			return rv;
		}
		catch (IntrospectionException e)
		{
			// Introspection fails if CopyField lacks getSource or setSource, and that failure is
			// rethrown as an Error.
			throw new Error(e.toString());
		}
	}

	public int getDefaultPropertyIndex()
	{
		return 0;
	}

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); }
	}
	static Class copyFieldClass;
}
