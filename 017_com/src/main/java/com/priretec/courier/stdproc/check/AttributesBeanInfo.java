/*
 * Describes the Attributes entry type for JavaBeans introspection. Each instance resolves the
 * Attributes class into a static cache when it is built, and the descriptor methods supply display
 * metadata for its three string properties. The property order named in the bean descriptor
 * matches the order of the returned descriptors, and the default index picks the first of them.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class AttributesBeanInfo extends SimpleBeanInfo implements IBeanConstants
{
	/**
	 * The class is loaded only while the static cache is empty. classForName turns a missing class
	 * into NoClassDefFoundError, so building this object then fails.
	 */
	Class bean = attributesClass == null ? (attributesClass = classForName ("com.priretec.courier.stdproc.check.Attributes")) : attributesClass;

	String name = "\u0421\u0432\u043e\u0439\u0441\u0442\u0432\u0430";

	static Class attributesClass;

	public BeanDescriptor getBeanDescriptor ()
	{
		BeanDescriptor desc = new BeanDescriptor (bean);
		desc.setDisplayName (name);
		desc.setShortDescription (name);
		desc.setHidden (true);
		desc.setValue        ("ListDescription", name);
		desc.setValue ("PropertyOrder", new String [] {"attType", "attTypeName", "fieldCh"});
		return desc;
	}

	public PropertyDescriptor [] getPropertyDescriptors ()
	{
		try
		{
			Vector list = new Vector ();
			// Each PropertyDescriptor needs a matching getter and setter on Attributes, such as
			// getAttType and setAttType. A missing pair raises IntrospectionException, which is
			// rethrown as Error.
			PropertyDescriptor pd = new PropertyDescriptor ("attType", bean);
			pd.setDisplayName   ("\u0422\u0438\u043f");
			list.addElement     (pd);
			pd = new PropertyDescriptor ("attTypeName", bean);
			pd.setDisplayName   ("\u0418\u043c\u044f \u0442\u0438\u043f\u0430");
			list.addElement     (pd);
			pd = new PropertyDescriptor ("fieldCh", bean);
			pd.setDisplayName   ("\u041f\u043e\u043b\u0435");
			list.addElement     (pd);
			PropertyDescriptor [] rv = new PropertyDescriptor [list.size ()];
			list.copyInto (rv);
			return rv;
		}
		catch (IntrospectionException e)
		{
			throw new Error (e.toString ());
		}
	}

	/**
	 * @return the index for the default property
	 */
	public int getDefaultPropertyIndex ()
	{
		return 0;
	}

	static Class classForName (String className)
	{
		try
		{
			return Class.forName         (className);
		}
		catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError)
			new NoClassDefFoundError ().initCause (e);
		}
	}

}
