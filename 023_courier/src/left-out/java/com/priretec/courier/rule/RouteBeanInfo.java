/*
 * Describes the Route bean for JavaBeans introspection: a bean descriptor with display texts and a
 * PropertyOrder attribute, plus descriptors for the type and script properties.
 */
package com.priretec.courier.rule;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class RouteBeanInfo extends SimpleBeanInfo
{
	private static final Class<?> beanClass = Route.class;

	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Обработчики");
		desc.setShortDescription("Обработчики документов в операции");
		desc.setValue("ListDescription", "Обработчики документов в операции");
		// Lists the same names, in the same order, as the array from getPropertyDescriptors.
		desc.setValue("PropertyOrder", new String[] {"type", "script"});
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			PropertyDescriptor type = new PropertyDescriptor("type", beanClass);
			type.setDisplayName("Тип обработчика");
			type.setShortDescription("Тип обработчика документа");
			// Only type carries the CreationOnly attribute; script has none.
			type.setValue("CreationOnly", Boolean.TRUE);
			
			PropertyDescriptor script = new PropertyDescriptor("script", beanClass);
			script.setDisplayName("Сценарий");
			script.setShortDescription("Сценарий обработки документа");
			
			return new PropertyDescriptor[] {type, script};
		}
		catch (IntrospectionException e)
		{
			// PropertyDescriptor throws when Route lacks matching accessors; that becomes an Error
			// with only the message text.
			throw new Error(e.toString());
		}
	}

	public int getDefaultPropertyIndex()
	{
		// Index 0 is type, the first descriptor returned.
		return 0;
	}
}
