/*
 * Describes ValuteInfo to bean-based editors as a hidden bean listed as "Описания валюты". It
 * exposes refName, valuteString and keyFields in that order. keyFields is presented as a
 * collection whose elements are KeyFields, labelled "Источники" and marked as unordered.
 * Introspection errors are rethrown as Error.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.beans.IBeanConstants;
import com.priretec.courier.doc.vfield.KeyFields;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;


public class ValuteInfoBeanInfo extends SimpleBeanInfo implements IBeanConstants {

	Class bean = ValuteInfo.class;

	String name = "Описание валюты";

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(bean);
		bd.setDisplayName(name);
		bd.setShortDescription(name);
		bd.setHidden(true);
		bd.setValue("ListDescription", "Описания валюты");
		bd.setValue("PropertyOrder", new String[] {"refName", "valuteString", "keyFields"});
		return bd;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			Vector beans = new Vector();
			PropertyDescriptor p;

			p = new PropertyDescriptor("refName", bean);
			p.setDisplayName("Наименование справочника");
			beans.addElement(p);

			p = new PropertyDescriptor("valuteString", bean);
			p.setDisplayName("Описание валюты");
			beans.addElement(p);

			p = new PropertyDescriptor("keyFields", bean);
			p.setDisplayName("Соответствие полей");
			// ContentName labels the collection's elements, and ContentType tells the editor to
			// create KeyFields entries.
			p.setValue("ContentName", "Источники");
			p.setValue("ContentType", KeyFields.class);
			// Unordered means the editor need not keep the pairs in sequence.
			p.setValue("ordered", Boolean.FALSE);
			beans.addElement(p);

			PropertyDescriptor[] p1 = new PropertyDescriptor[beans.size()];
			beans.copyInto(p1);
			return p1;
		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	public int getDefaultPropertyIndex() {
		return 0;
	}
}
