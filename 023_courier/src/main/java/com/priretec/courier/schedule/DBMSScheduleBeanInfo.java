/*
 * Describes DBMSSchedule to bean introspection with a hidden bean descriptor and labelled
 * descriptors for its systemName and description properties.
 */
package com.priretec.courier.schedule;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

public class DBMSScheduleBeanInfo extends SimpleBeanInfo
{
	private static final Class<DBMSSchedule> beanClass = DBMSSchedule.class;

	public DBMSScheduleBeanInfo()
	{
	}

	@Override
	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Список режимов работы");
		desc.setShortDescription("Режимы работы");
		desc.setHidden(true);
		// ListDescription and PropertyOrder are custom descriptor values; PropertyOrder repeats
		// the two property names in display order.
		desc.setValue("ListDescription", "Режим");
	    desc.setValue("PropertyOrder", new String[]{ "systemName", "description"
				});
		return desc;
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
		try
		{
			PropertyDescriptor pd = new PropertyDescriptor("systemName", beanClass);
			pd.setDisplayName("Системное имя");
			pd.setShortDescription("Название режима работы");
			list.add(pd);
			pd = new PropertyDescriptor("description", beanClass);
			pd.setDisplayName("Описание");
			pd.setShortDescription("Описание режима работы");
			list.add(pd);

			// The array is sized to the list, so toArray fills and returns rv itself rather than
			// allocating a new one.
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		}
		catch (IntrospectionException e)
		{
			// Raised when the bean class lacks an accessor pair for a name; only the message is
			// kept.
			throw new Error(e.toString()); // should never happen
		}
	}

	@Override
	public int getDefaultPropertyIndex()
	{ return 0; }

}
