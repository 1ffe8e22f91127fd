/*
 * Supplies JavaBeans metadata for ExternalOrg so that generic bean tooling can label and order its
 * properties. getBeanDescriptor marks the bean hidden and attaches a list caption and the
 * preferred property order as named values. getPropertyDescriptors builds a descriptor, with
 * display name and description, for each of the six edited properties.
 */
package com.priretec.courier.doc;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class ExternalOrgBeanInfo extends SimpleBeanInfo{
	static Class externalOrgClass;
    /**
     * Runs at class initialization in declaration order. externalOrgClass has no initializer and
     * is still null here, so this line loads the class and fills the cache.
     */
    private static final Class beanClass = externalOrgClass==null?(externalOrgClass=loadClass("com.priretec.courier.doc.ExternalOrg")):externalOrgClass;

	public BeanDescriptor getBeanDescriptor(){
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Корреспондент");
		desc.setShortDescription("Корреспондент");
		desc.setHidden(true);
		desc.setValue("ListDescription", "Корреспонденты");
		// The order array is a custom named value, not a standard descriptor field. The descriptor
		// array built below lists sendDocLog before exchangeAgreement, so that array does not
		// follow this order.
		desc.setValue("PropertyOrder", new String[]{"systemName", "name", "exchangeAgreement", "sendDocLog", "usesThickClient", "usesThinClient"});
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors(){
		try {
			ArrayList list = new ArrayList();
			PropertyDescriptor pd;
			// Общие свойства
			pd = new PropertyDescriptor("systemName", beanClass);
				pd.setDisplayName("Системное имя");
				pd.setShortDescription("Имя корреспондента в системе");
			list.add(pd);

			pd = new PropertyDescriptor("name", beanClass);
				pd.setDisplayName("Наименование");
				pd.setShortDescription("Наименование корреспондента");
			list.add(pd);

			pd = new PropertyDescriptor("sendDocLog", beanClass);
				pd.setDisplayName("Вести журнал");
				pd.setShortDescription("Создавать и отсылать журнал обработки документов");
			list.add(pd);

			pd = new PropertyDescriptor("exchangeAgreement", beanClass);
				pd.setDisplayName("Форматы обмена");
				pd.setShortDescription("Соглашение о форматах обмена");
			list.add(pd);

			pd = new PropertyDescriptor("usesThickClient", beanClass);
				pd.setDisplayName("\"Классический\" клиент");
				pd.setShortDescription("Обмен через \"классический\" клиент (файлами)");
			list.add(pd);

			pd = new PropertyDescriptor("usesThinClient", beanClass);
				pd.setDisplayName("Web-клиент");
				pd.setShortDescription("Обмен через Альфа-Портал (доступ через Web)");
			list.add(pd);

			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		} catch (IntrospectionException e) {
			// Turns the checked introspection failure into an Error that carries only its message
			// text.
			throw new Error(e.toString());
		}
	}

	public int getDefaultPropertyIndex(){
		// Index 0 is systemName, the first descriptor built above.
		return 0;
	}

	static Class loadClass(String className) {try{try{
		return Class.forName(className);
	} catch ( ClassNotFoundException e ) {
		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}}catch(Throwable t){throw rethrow(t);} }
	private static<T extends Throwable> RuntimeException rethrow( Throwable thrown )throws T {throw (T)thrown;}
}
