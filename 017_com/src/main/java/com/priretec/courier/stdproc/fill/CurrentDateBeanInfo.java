/*
 * JavaBeans metadata for the current-date procedure with one dateFormat property. The bean class
 * and display name come from the overridable getBeanClass and getName, so a subclass can reuse the
 * descriptor and property logic for a different bean by overriding just those two.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class CurrentDateBeanInfo extends SimpleBeanInfo implements IBeanConstants
{
    static Class currentDateClass;

    protected Class getBeanClass()
    {
        // Lazily loads the class and caches it in a static field shared by all instances.
        return currentDateClass == null ? (currentDateClass = classForName("com.priretec.courier.stdproc.fill.CurrentDate")) : currentDateClass;
    }

    protected String getName()
    {
        return "Процедура \"Текущая дата\"";
    }

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor(getBeanClass());
        desc.setDisplayName(getName());
        desc.setShortDescription(getName());
        desc.setHidden(true);
        desc.setValue("ListDescription", "Процедуры");
        desc.setValue("PropertyOrder", new String[] { "dateFormat" });
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            Vector list = new Vector();
            // Introspection binds dateFormat to getDateFormat and setDateFormat, which expose the
            // pattern string rather than the formatter itself.
            PropertyDescriptor pd = new PropertyDescriptor("dateFormat", getBeanClass());
            pd.setDisplayName("Формат даты");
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

    /**
     * A class that cannot be loaded is rethrown as NoClassDefFoundError carrying the original
     * cause.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); }
    }
}
