/*
 * Describes MergeFields to the bean introspector as a hidden bean listed under "Процедуры" with
 * two ordered list properties. One is the editable resources list of DocFieldOrText items, the
 * other a hidden sources list of Source items. Classes are loaded by name on first use and cached
 * in static fields shared by all instances.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class MergeFieldsBeanInfo extends SimpleBeanInfo implements IBeanConstants
{
	/**
	 * The class is loaded when the first instance is created and cached in mergeFieldsClass, so
	 * later instances reuse the same Class object.
	 */
	Class bean = 
        MergeFieldsBeanInfo.mergeFieldsClass == null 
        ? MergeFieldsBeanInfo.mergeFieldsClass 
                = loadClass("com.priretec.courier.stdproc.vfield.MergeFields") 
        : MergeFieldsBeanInfo.mergeFieldsClass;
	String name = "Процедура \"Объединение полей\"";

    static Class mergeFieldsClass;
    static Class docFieldOrTextClass;
    static Class sourceClass;

	public MergeFieldsBeanInfo() {}
	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor d = new BeanDescriptor(bean);
		d.setDisplayName(name);
		d.setShortDescription(name);
		d.setHidden(true);
		d.setValue("ListDescription", "Процедуры");
		return d;
	}

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			Vector p = new Vector();
			// The descriptor constructor locates getResources and setResources on MergeFields.
			// "ContentType" tells the list editor which item class to create, and "ordered" keeps
			// the user's item order.
			PropertyDescriptor d = new PropertyDescriptor("resources", bean);
			d.setDisplayName("Список значений");
            d.setValue("ContentName", "Поле/Текст");
            d.setValue("ContentType", 
                    docFieldOrTextClass == null 
                    ? docFieldOrTextClass 
                            = loadClass("com.priretec.courier.stdproc.vfield.DocFieldOrText") 
                    : docFieldOrTextClass);
			d.setValue("ordered", Boolean.TRUE);
			p.addElement(d);

			// This descriptor is hidden, so the editor shows only the resources view of the same
			// data.
			d = new PropertyDescriptor("sources", bean);
			d.setDisplayName("Список значений");
            d.setHidden(true);
            d.setValue("ContentName", "Пара поле-текст");
            d.setValue("ContentType", 
                    sourceClass == null 
                    ? sourceClass 
                            = loadClass("com.priretec.courier.doc.vfield.Source") 
                    : sourceClass);
            d.setValue("ordered", Boolean.TRUE);
			p.addElement(d);
			
			PropertyDescriptor result[] = new PropertyDescriptor[p.size()];
			p.copyInto(result);
			return result;
		} catch(IntrospectionException e)
		{
			// An IntrospectionException, for example one caused by a missing accessor, is turned
			// into an Error, so the caller gets no descriptors at all.
			throw new Error(e.toString());
		}
	}
	
	public int getDefaultPropertyIndex()
	{
		// Index 0 is the resources descriptor, the first one added above.
		return 0;
	}

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            // A missing class becomes a NoClassDefFoundError that carries the
            // ClassNotFoundException as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

}
