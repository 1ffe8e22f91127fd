/*
 * Describes Sum2String to bean-based editors as a hidden procedure under the list group
 * "Процедуры". It gives three properties, locale, srcField and valute, in that order. srcField is
 * edited with a document-field picker. An introspection failure while building the descriptors is
 * rethrown as an Error.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.beans.IBeanConstants;
import com.priretec.beans.editors.DocFieldEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;


public class Sum2StringBeanInfo extends SimpleBeanInfo implements IBeanConstants {

	Class bean = Sum2String.class;

	String name = "Процедура \"Сумма прописью по сумме цифрами\"";

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(bean);
		bd.setDisplayName(name);
		bd.setShortDescription(name);
		bd.setHidden(true);
		bd.setValue("ListDescription", "Процедуры");
		// These names must match the descriptors below and the getter and setter pairs on
		// Sum2String.
		bd.setValue("PropertyOrder", new String[] {"locale", "srcField", "valute"});
		return bd;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			Vector beans = new Vector();
			PropertyDescriptor p;

			p = new PropertyDescriptor("locale", bean);
			p.setDisplayName("Язык");
			beans.addElement(p);

			p = new PropertyDescriptor("srcField", bean);
			p.setDisplayName("Поле с суммой");
			p.setPropertyEditorClass(DocFieldEditor.class);
			beans.addElement(p);

			p = new PropertyDescriptor("valute", bean);
			p.setDisplayName("Описание валюты");
			beans.addElement(p);


			PropertyDescriptor[] p1 = new PropertyDescriptor[beans.size()];
			beans.copyInto(p1);
			return p1;
		} catch (IntrospectionException e) {
			// Failures come from a property name with no matching accessor, so they are turned
			// into an unchecked Error.
			throw new Error(e.toString());
		}

	}

	public int getDefaultPropertyIndex() {
		return 0;
	}
}
