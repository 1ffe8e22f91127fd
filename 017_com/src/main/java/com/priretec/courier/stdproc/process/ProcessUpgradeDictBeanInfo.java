/*
 * Describes ProcessUpgradeDict to JavaBeans introspection as a hidden bean in the procedures list,
 * with a display name and no editable properties. The bean class is looked up by name once and
 * cached in a static field shared by later instances.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Бин инфо для процедуры обновления справочников
 */

public class ProcessUpgradeDictBeanInfo
	extends SimpleBeanInfo
	implements IBeanConstants
{
	Class bean = processUpgradeDictClass == null ? (processUpgradeDictClass = classForName("com.priretec.courier.stdproc.process.ProcessUpgradeDict")) : processUpgradeDictClass;
	String name = "Процедура \"Обработка обновлений справочников\"";
	static Class processUpgradeDictClass;

	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor(bean);
		desc.setDisplayName(name);
		desc.setShortDescription(name);
		desc.setHidden(true);
		desc.setValue("ListDescription", "Процедуры");
		return desc;
	}

	/**
	 * Gets the beans <code>PropertyDescriptor</code>s.
	 *
	 * @return An empty array: this bean has no editable properties.
	 */

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		return new PropertyDescriptor[]
			{
			};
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
            // initCause returns Throwable, so the cast is needed; the ClassNotFoundException stays
            // attached as the cause of the NoClassDefFoundError.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }



}
