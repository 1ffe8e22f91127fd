/*
 * Supplies JavaBeans metadata for RouteType: a hidden bean descriptor with an explicit property
 * order, and descriptors for name, executor and description. The executor property is edited with
 * ProcessClassEditor, whose filter accepts only DocProcess subtypes.
 */
package com.priretec.courier.rule;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class RouteTypeBeanInfo extends SimpleBeanInfo
{
	private static final Class<?> beanClass = RouteType.class;

	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Типы обработчиков документов в операции");
		desc.setShortDescription("Типы обработчиков документов в операции");
		// Marks the bean hidden in the standard JavaBeans sense; what that changes depends on the
		// tool reading it.
		desc.setHidden(true);
		desc.setValue("ListDescription", "Типы обработчиков документов в операции");
		desc.setValue("PropertyOrder", new String[] {"name", "executor", "description"});
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			PropertyDescriptor name = new PropertyDescriptor("name", beanClass);
			name.setDisplayName("Наименование");
			name.setShortDescription("Наименование обработчика");
			
			PropertyDescriptor executor = new PropertyDescriptor("executor", beanClass);
			executor.setDisplayName("Объект обработчика");
			executor.setShortDescription("Название объекта обработчика");
			// Ties executor to ProcessClassEditor, so its value is chosen among classes assignable
			// to DocProcess.
			executor.setPropertyEditorClass(ProcessClassEditor.class);

			PropertyDescriptor description = new PropertyDescriptor("description", beanClass);
			description.setDisplayName("Описание");
			description.setShortDescription("Описание обработчика");
			
			return new PropertyDescriptor[] {name, executor, description};
		}
		catch (IntrospectionException e)
		{
			// Any introspection failure is rethrown as an unchecked Error, so callers never get a
			// partial array.
			throw new Error(e.toString());
		}
	}

	public int getDefaultPropertyIndex()
	{
		// Index 0 is name.
		return 0;
	}
}
