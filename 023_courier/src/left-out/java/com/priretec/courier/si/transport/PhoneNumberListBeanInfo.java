/*
 * Describes PhoneNumberList to bean introspection: a display name and description for the bean,
 * and labelled descriptors for its two properties, list and moveSuccessTop, in that order.
 */
package com.priretec.courier.si.transport;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class PhoneNumberListBeanInfo extends SimpleBeanInfo
{

	private static final Class beanClass = PhoneNumberList.class;

	public PhoneNumberListBeanInfo()
	{
	}

	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Телефоны");
		desc.setShortDescription("Список номеров телефонов");
		// PropertyOrder is a custom descriptor value that repeats the two property names in
		// display order.
		desc.setValue("PropertyOrder", new String[] { "list", "moveSuccessTop" });
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			Vector list = new Vector();
			PropertyDescriptor pd = new PropertyDescriptor("list", beanClass);
			pd.setDisplayName("Номера телефонов");
			pd.setShortDescription("Номера телефонов");
			list.addElement(pd);

			pd = new PropertyDescriptor("moveSuccessTop", beanClass);
			pd.setDisplayName("Перемещать успешные в начало");
			pd.setShortDescription("Перемещать номер в начало списка при успешном соединении");
			list.addElement(pd);

			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.copyInto(rv);
			return rv;
		}
		catch (IntrospectionException e)
		{
			// PropertyDescriptor throws this when the bean class has no matching getter and setter
			// for a name; it is rethrown as an Error that keeps only the message.
			throw new Error(e.toString()); // should never happen
		}

	}

	public int getDefaultPropertyIndex()
	{
	    // Index 0 is the list descriptor.
	    return 0;
	}

}
