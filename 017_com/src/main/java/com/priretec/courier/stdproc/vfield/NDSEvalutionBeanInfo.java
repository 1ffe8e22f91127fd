/*
 * Describes NDSEvalution to the bean introspector as a hidden bean listed under "Процедуры". Its
 * editor shows the amount field, the rate field and the ordered list of switch fields, in that
 * order. The two field properties use DocFieldEditor, and the switches list holds Source items.
 * Classes are loaded by name once and cached in static fields.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class NDSEvalutionBeanInfo extends SimpleBeanInfo implements IBeanConstants
{
    /**
     * The class is resolved when the first instance is created and reused through
     * nDSEvalutionClass afterwards.
     */
    Class bean = 
        NDSEvalutionBeanInfo.nDSEvalutionClass == null 
        ? NDSEvalutionBeanInfo.nDSEvalutionClass 
                = loadClass("com.priretec.courier.stdproc.vfield.NDSEvalution")
        : NDSEvalutionBeanInfo.nDSEvalutionClass;
	String name = "Процедура \"Вычисление НДС\"";

    static Class nDSEvalutionClass;
    static Class docFieldEditorClass;
    static Class sourceClass;

	public NDSEvalutionBeanInfo() {}
	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor d = new BeanDescriptor(bean);
		d.setDisplayName(name);
		d.setShortDescription(name);
		d.setHidden(true);
		d.setValue("ListDescription", "Процедуры");
        // These names must match the descriptor names below, including the "nDSValue" spelling,
        // for the editor to apply the order.
        d.setValue("PropertyOrder", 
                new String[] {"sourceField", "nDSValue", "switches",});
		return d;
	}

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			Vector p = new Vector();
			PropertyDescriptor d = new PropertyDescriptor("sourceField", bean);
			d.setDisplayName("Поле с суммой");
			d.setPropertyEditorClass(
                    docFieldEditorClass == null 
                    ? docFieldEditorClass 
                            = loadClass("com.priretec.beans.editors.DocFieldEditor")
                    : docFieldEditorClass);
			p.addElement(d);
			// The descriptor constructor capitalizes the first letter, so "nDSValue" resolves to
			// getNDSValue and setNDSValue.
			d = new PropertyDescriptor("nDSValue", bean);
			d.setDisplayName("Поле с процентной ставкой");
			// Both field properties share one cached editor class, loaded by whichever descriptor
			// is built first.
			d.setPropertyEditorClass(
                    docFieldEditorClass == null 
                    ? docFieldEditorClass 
                            = loadClass("com.priretec.beans.editors.DocFieldEditor")
                    : docFieldEditorClass);
			p.addElement(d);
			d = new PropertyDescriptor("switches", bean);
			d.setDisplayName("Поля переключатей формата");
            d.setValue("ContentName", "Поля");
            // "ContentType" makes the list editor create Source items, whose field and text become
            // the switch field name and its stored text.
            d.setValue("ContentType", 
                    sourceClass == null 
                    ? sourceClass = loadClass("com.priretec.courier.doc.vfield.Source") 
                    : sourceClass);
            d.setValue("ordered", Boolean.TRUE);
			p.addElement(d);
			PropertyDescriptor result[] = new PropertyDescriptor[p.size()];
			p.copyInto(result);
			return result;
		} catch(IntrospectionException e)
		{
			// An IntrospectionException becomes an Error, so no descriptors are returned.
			throw new Error(e.toString());
		}
	}
	
	public int getDefaultPropertyIndex()
	{
		// Index 0 is sourceField, the first descriptor added.
		return 0;
	}

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

}
