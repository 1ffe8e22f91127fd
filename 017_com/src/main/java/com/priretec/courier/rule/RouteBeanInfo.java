/*
 * Supplies JavaBeans introspection metadata for Route: a bean descriptor with display texts and
 * extra named values, and descriptors for the two properties type and script, with type carrying a
 * CreationOnly flag.
 */
package com.priretec.courier.rule;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Дескриптор объекта для класса Route.
 */
public class RouteBeanInfo extends SimpleBeanInfo
{
	private static final Class beanClass = Route.class;

	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Обработчики");
		desc.setShortDescription("Обработчики документов в операции");
		desc.setValue("ListDescription", "Обработчики документов в операции");
		// The PropertyOrder array names the same two properties, in the same order, as the array
		// returned by getPropertyDescriptors.
		desc.setValue("PropertyOrder", new String[]{"type", "script"});
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			PropertyDescriptor type = new PropertyDescriptor("type", beanClass);
			type.setDisplayName("Тип обработчика");
			type.setShortDescription("Тип обработчика документа");
			type.setValue("CreationOnly", Boolean.TRUE);

			PropertyDescriptor script = new PropertyDescriptor("script", beanClass);
			script.setDisplayName("Сценарий");
			script.setShortDescription("Сценарий обработки документа");

			return new PropertyDescriptor[]{type, script};
		}
		catch (IntrospectionException exc)
		{
			// PropertyDescriptor throws IntrospectionException when Route lacks matching
			// accessors; this becomes an unchecked Error instead of a checked failure.
			throw new Error(exc.toString());
		}
	}

	public int getDefaultPropertyIndex()
	{
		// Index 0 is "type", the first entry of the descriptor array.
		return 0;
	}
}
