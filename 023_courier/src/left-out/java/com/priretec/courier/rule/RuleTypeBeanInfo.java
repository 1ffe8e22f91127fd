/*
 * Builds JavaBeans metadata for RuleType, or for another class set through setBeanClass: seven
 * property descriptors and a bean descriptor whose PropertyOrder comes from getOrderFields. Both
 * methods read beanClass at call time, so they describe whichever class is set when they run. Each
 * descriptor is created against beanClass, so a replacement class must offer all seven properties
 * or the call fails with an Error.
 */
package com.priretec.courier.rule;

import com.priretec.courier.admin.rule.RuleFolderEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

public class RuleTypeBeanInfo extends SimpleBeanInfo
{
	/**
	 * Unlike the other BeanInfo classes here, this field is neither static nor final, so
	 * setBeanClass can retarget it per instance.
	 */
	private Class<?> beanClass = RuleType.class;

	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Операции с документами");
		desc.setShortDescription("Операции с документами");
		desc.setValue("ListDescription", "Операции с документами");
		desc.setValue("PropertyOrder", getOrderFields());
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
			PropertyDescriptor title = new PropertyDescriptor("title", beanClass);
			title.setDisplayName("Операция");
			title.setShortDescription("Операция");
			// Only title carries the CreationOnly attribute.
			title.setValue("CreationOnly", Boolean.TRUE);
			list.add(title);
			
			PropertyDescriptor pd = new PropertyDescriptor("folderBefore", beanClass);
			pd.setDisplayName("Исходная папка");
			pd.setShortDescription("Исходная папка");
			// Both folder properties use RuleFolderEditor; docType and the two state properties
			// set no editor class.
			pd.setPropertyEditorClass(RuleFolderEditor.class);
			list.add(pd);

			pd = new PropertyDescriptor("folderAfter", beanClass);
			pd.setDisplayName("Папка назначения");
			pd.setShortDescription("Папка назначения");
			pd.setPropertyEditorClass(RuleFolderEditor.class);
			list.add(pd);
			
			pd = new PropertyDescriptor("docType", beanClass);
			pd.setDisplayName("Тип документа");
			pd.setShortDescription("Тип документа");
			list.add(pd);
			
			pd = new PropertyDescriptor("stateBefore", beanClass);
			pd.setDisplayName("Начальный статус документа");
			pd.setShortDescription("Начальный статус документа");
			list.add(pd);
			
			pd = new PropertyDescriptor("stateAfter", beanClass);
			pd.setDisplayName("Назначаемый статус");
			pd.setShortDescription("Назначаемый статус");
			list.add(pd);
			
			pd = new PropertyDescriptor("description", beanClass);
			pd.setDisplayName("Описание");
			pd.setShortDescription("Описание операции");
			list.add(pd);
			
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		}
		catch (IntrospectionException e)
		{
			throw new Error(e.toString());
		}
	}

	public int getDefaultPropertyIndex()
	{
		return 0;
	}
	
	/**
	 * Affects only descriptors built after the call, since each getter reads this field afresh.
	 */
	protected void setBeanClass(Class<?> beanClass)
	{
		this.beanClass = beanClass;
	}
	
	protected String[] getOrderFields()
	{
		// Same names and order as the descriptors added in getPropertyDescriptors.
		return new String[] {"title", "folderBefore", "folderAfter", "docType", "stateBefore", "stateAfter", "description"};
	}
}
