/*
 * Provides hidden JavaBeans metadata for RuleTitle with name, description and hotkey properties,
 * in that order in both the PropertyOrder attribute and the returned array. Descriptors are
 * collected in a list, then copied into an array of the list's size.
 */
package com.priretec.courier.rule;

import com.priretec.beans.editors.KeyStrokeEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class RuleTitleBeanInfo extends SimpleBeanInfo
{
	private static final Class<?> beanClass = RuleTitle.class;
	
	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Операции");
		desc.setShortDescription("Операции");
		desc.setHidden(true);
		desc.setValue("ListDescription", "Операции");
		desc.setValue("PropertyOrder", new String[]{"name", "description", "hotkey"});
		return desc;
	}
	
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			ArrayList<PropertyDescriptor> list= new ArrayList<PropertyDescriptor>();
			PropertyDescriptor pd = new PropertyDescriptor("name", beanClass);
			pd.setDisplayName("Наименование");
			pd.setShortDescription("Наименование операции");
			list.add(pd);
			pd = new PropertyDescriptor("description", beanClass);
			pd.setDisplayName("Описание");
			pd.setShortDescription("Описание операции");
			list.add(pd);
			pd = new PropertyDescriptor("hotkey", beanClass);
			pd.setDisplayName("\"Горячая\" клавиша");
			pd.setShortDescription("Клавиша или комбинация клавиш для быстрого вызова операции");
			// hotkey is the only property here with its own editor class, KeyStrokeEditor.
			pd.setPropertyEditorClass(KeyStrokeEditor.class);
			list.add(pd);
			// With an array of exactly list.size(), toArray fills it in place, so rv holds all
			// three descriptors in insertion order.
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		}
		catch (IntrospectionException e)
		{
			// Introspection failure becomes an Error instead of a partial array.
			throw new Error(e.toString());
		}
	}
	
	public int getDefaultPropertyIndex()
	{
		// Index 0 is name.
		return 0;
	}
}
