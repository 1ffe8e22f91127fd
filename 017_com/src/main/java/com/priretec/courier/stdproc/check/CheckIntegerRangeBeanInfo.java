/*
 * Bean info for CheckIntegerRange: a hidden bean descriptor with display name and list category,
 * and descriptors for the from and to properties in that order. The bean class is looked up by
 * name on first use and cached in a static field.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class CheckIntegerRangeBeanInfo extends SimpleBeanInfo implements IBeanConstants
{
    /**
     * The first instance loads CheckIntegerRange by name into the static cache; later instances
     * reuse it.
     */
    Class       bean = ((checkIntegerRangeClass == null) ? (checkIntegerRangeClass = classForName("com.priretec.courier.stdproc.check.CheckIntegerRange")) : (checkIntegerRangeClass));
    static Class checkIntegerRangeClass;

    public CheckIntegerRangeBeanInfo()
    {
    }

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor(bean);
        // One text serves as both the display name and the short description.
        String name = "Процедура \"Проверка числа на диапазон\"";
        desc.setDisplayName(name);
        desc.setShortDescription(name);
        desc.setHidden(true);
        desc.setValue("ListDescription", "Процедуры");
        // The order names the same two properties built in getPropertyDescriptors.
        desc.setValue("PropertyOrder", new String[] {"from","to"});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
    try {
    Vector list = new Vector();
    PropertyDescriptor pd;
        // Introspection finds the int getter and setter for from and to on the bean class; without
        // them IntrospectionException is thrown and rethrown as an Error.
        pd = new PropertyDescriptor("from", bean);
        pd.setDisplayName("Минимум");
        list.addElement(pd);
        pd = new PropertyDescriptor("to", bean);
        pd.setDisplayName("Максимум");
        list.addElement(pd);
    
        // The Vector is copied into an array of exactly its size, keeping from before to.
        PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
        list.copyInto(rv);
        return rv;
        } catch (IntrospectionException e) { throw new Error(e.toString()); }
    }

    /**
     * Index 0 selects the first descriptor, from.
     */
    public int getDefaultPropertyIndex() {
        return 0;
    }
    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the original as
     * cause, so it can run in the field initializer.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }
}
