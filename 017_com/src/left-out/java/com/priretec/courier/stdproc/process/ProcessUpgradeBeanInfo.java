/*
 * Describes ProcessUpgrade to JavaBeans introspection. It returns a hidden bean descriptor with a
 * display name, a list group and an order for the three editable properties dateFormat, dirFormat
 * and fileNameFormat, and each of those properties maps to its get/set pair on ProcessUpgrade. The
 * bean class is looked up by name once and cached in a static field for later instances.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
 * Upgrade processing bean info
 */

public class ProcessUpgradeBeanInfo
	extends SimpleBeanInfo
	implements IBeanConstants
{
	/**
	 * This runs for each new instance, but only the first one calls classForName; later instances
	 * reuse the static cache.
	 */
	Class bean = processUpgradeClass == null ? (processUpgradeClass = classForName("com.priretec.courier.stdproc.process.ProcessUpgrade")) : processUpgradeClass;
	String name = "Процедура \"Обработка обновлений\"";
	static Class processUpgradeClass;

	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor(bean);
		desc.setDisplayName(name);
		desc.setShortDescription(name);
		desc.setHidden(true);
		desc.setValue("ListDescription", "Процедуры");
		// java.beans itself does not read these custom keys; only a tool that inspects the
		// descriptor uses them.
		desc.setValue("PropertyOrder", new String[] {"dateFormat", "dirFormat", "fileNameFormat"});
		return desc;
	}

	/**
	 * Gets the beans <code>PropertyDescriptor</code>s.
	 *
	 * @return An array of PropertyDescriptors describing the editable
	 * properties supported by this bean.
	 */

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			Vector list = new Vector();
			PropertyDescriptor pd;
			//---- dateFormat ----
			pd = new PropertyDescriptor("dateFormat", bean);
			pd.setDisplayName("Формат даты");
			list.addElement(pd);
			//---- dirFomat ----
			pd = new PropertyDescriptor("dirFormat", bean);
			pd.setDisplayName("Формат директории");
			list.addElement(pd);
			//---- fileNameFormat ----
			pd = new PropertyDescriptor("fileNameFormat", bean);
			pd.setDisplayName("Формат имени файла");
			list.addElement(pd);

			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.copyInto(rv);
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

    /*
     * Internal method to handle the reflection exception.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }



}
