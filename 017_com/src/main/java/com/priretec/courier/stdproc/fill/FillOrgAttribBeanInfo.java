/*
 * JavaBeans metadata for the organization-attribute procedure: a hidden descriptor plus three
 * properties (dictionary name, key column and field map), with the map described to an editor as
 * unordered String-to-String pairs.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class FillOrgAttribBeanInfo extends SimpleBeanInfo implements IBeanConstants
{
	/**
	 * Cached in the static field after the first lookup; each instance keeps a reference to it.
	 */
	Class bean = (fillOrgAttribClass == null ? (fillOrgAttribClass = classForName("com.priretec.courier.stdproc.fill.FillOrgAttrib")) : fillOrgAttribClass);
	String name = "Процедура \"Заполнение атрибутов организации\"";

	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor(this.bean);
		desc.setDisplayName(this.name);
		desc.setShortDescription(this.name);
		desc.setHidden(true);
		desc.setValue("ListDescription", "Процедуры");
		desc.setValue("PropertyOrder", new String[] { "dataName", "key", "fields" });
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			Vector list = new Vector();

			PropertyDescriptor pd = new PropertyDescriptor("dataName", this.bean);
			pd.setDisplayName("Имя справочника");
			list.addElement(pd);
			pd = new PropertyDescriptor("key", this.bean);
			pd.setDisplayName("Ключевое поле таблицы");
			list.addElement(pd);
			pd = new PropertyDescriptor("fields", this.bean);
			pd.setDisplayName("Ассоциации полей");
			// These custom attributes label the map entries, keys and values, and declare both key
			// and value types as String.
			pd.setValue("ContentName", "Пара");
			pd.setValue("KeyName", "Поле словаря");

			// The String class is looked up lazily and cached like the bean class.
			pd.setValue("KeyType", (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));

			pd.setValue("ValueName", "Поле документа");

			pd.setValue("ValueType", (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));

			// Marks the pairs as unordered.
			pd.setValue("ordered", Boolean.FALSE);
			list.addElement(pd);
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.copyInto(rv);
			return rv;
		}
		catch (IntrospectionException e)
		{
			// A missing getter or setter for any of the three properties causes
			// IntrospectionException, rethrown as an Error.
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
	static Class fillOrgAttribClass;
	static Class stringClass;
}
