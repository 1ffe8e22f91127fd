/*
 * Provides JavaBeans metadata for RouteType: a bean descriptor marked hidden, with display texts
 * and a property order, plus descriptors for name, executor and description, where executor is
 * bound to ProcessClassEditor.
 */
package com.priretec.courier.rule;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Дескриптор объекта для класса RouteType.
 */
public class RouteTypeBeanInfo extends SimpleBeanInfo
{
	private static final Class beanClass = RouteType.class;

	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Типы обработчиков документов в операции");
		desc.setShortDescription("Типы обработчиков документов в операции");
		// The bean descriptor is flagged hidden, unlike the one for Route.
		desc.setHidden(true);
		desc.setValue("ListDescription", "Типы обработчиков документов в операции");
		desc.setValue("PropertyOrder", new String[]{"name", "executor", "description"});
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
			// ProcessClassEditor edits the executor class-name string that RouteType.getHandler
			// later loads with Class.forName.
			executor.setPropertyEditorClass(ProcessClassEditor.class);

			PropertyDescriptor description = new PropertyDescriptor("description", beanClass);
			description.setDisplayName("Описание");
			description.setShortDescription("Описание обработчика");
			// The returned order matches the PropertyOrder array set in getBeanDescriptor.
			return new PropertyDescriptor[]{name, executor, description};
		}
		catch (IntrospectionException exc)
		{
			// A missing accessor on RouteType surfaces as an unchecked Error.
			throw new Error(exc.toString());
		}
	}

	public int getDefaultPropertyIndex()
	{
		// Index 0 is "name".
		return 0;
	}
}
