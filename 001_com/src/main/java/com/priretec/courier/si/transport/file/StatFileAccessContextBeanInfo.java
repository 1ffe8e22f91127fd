/*
 * Describes StatFileAccessContext to the JavaBeans introspector. It supplies a bean descriptor
 * with a display name, and three property descriptors in a fixed order: exchange root, mailIn,
 * mailOut. Each PropertyDescriptor finds getX/setX accessors on the bean class by property name,
 * so renaming an accessor there breaks the lookup here.
 */
package com.priretec.courier.si.transport.file;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

public class StatFileAccessContextBeanInfo extends FileAccessContextBeanInfo {

	private final static Class beanClass = StatFileAccessContext.class;

	public BeanDescriptor getBeanDescriptor(){
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Обмен файлами с Респондентами");
		desc.setShortDescription("Обмен файлами с Респондентами");
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors(){
		try{
			List list = new ArrayList();

			PropertyDescriptor pd;
			pd = new PropertyDescriptor("cscpExchangePoint", beanClass);
			pd.setDisplayName("Каталог обмена CSCP");
			pd.setShortDescription("Каталог обмена CSCP");
			list.add(pd);

			// StatFileTransport reads outgoing packets from mailIn through getMailInDir. Received
			// packets are written into mailOut.
			pd = new PropertyDescriptor("mailIn", beanClass);
			pd.setDisplayName("Каталог пакетов отправляемых в ТОГС");
			pd.setShortDescription("Каталог пакетов отправляемых в ТОГС");
			list.add(pd);
			
			pd = new PropertyDescriptor("mailOut", beanClass);
			pd.setDisplayName("Каталог пакетов отправляемых Респонденту");
			pd.setShortDescription("Каталог пакетов отправляемых Респонденту");
			list.add(pd);

			PropertyDescriptor rv[] = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		}
		catch(IntrospectionException e){
			// The cause is kept on the Error, so a missing accessor ends the call with an Error
			// instead of returning a partial descriptor list.
			throw (Error)new Error(e.toString()).initCause(e);
		} 
	}

	/**
	 * Index 0 is cscpExchangePoint, the first descriptor added, so reordering the list changes the
	 * default property.
	 */
	public int getDefaultPropertyIndex(){
		return 0;
	}
}
