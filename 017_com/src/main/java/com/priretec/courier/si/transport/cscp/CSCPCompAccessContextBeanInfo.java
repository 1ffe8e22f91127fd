/*
 * Supplies JavaBeans metadata for CSCPCompAccessContext: a bean descriptor with labels, a fixed
 * display order and the superclass's bean and property descriptors stored as named values, plus
 * descriptors for the three server directory properties. getBeanDescriptor itself calls both
 * superclass methods, so inherited settings travel inside this descriptor.
 */
package com.priretec.courier.si.transport.cscp;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.Vector;

/**
 * Информация об <code>CSCPCompAccessContext</code>.
 */
public class CSCPCompAccessContextBeanInfo extends CSCPBaseAccessContextBeanInfo {
    /**
     * All descriptors are built against the concrete context class, so its accessors, inherited
     * ones included, must exist there.
     */
    private static final Class beanClass = CSCPCompAccessContext.class;

   /** Возвращает дескриптор бина, содержащий информацию об
    * общих аттрибутах бина в целом.
    */
    public BeanDescriptor getBeanDescriptor() {
	BeanDescriptor desc = new BeanDescriptor(beanClass);
	desc.setDisplayName("Параметры обмена");
	desc.setShortDescription("Параметры обмена");
	desc.setValue("ParentBeanDescriptor", super.getBeanDescriptor());
		// Переменная для суперкласса, хранит информацию о его дескрипторе
	desc.setValue("ParentProperties", super.getPropertyDescriptors());
		// аналогично для свойств суперкласса
	desc.setValue("PropertyOrder", new String[]{
	    "serverIncomeDir",
	    "serverOutgoneDir",
	    "serverLogDir",
	});
	return desc;
    }
    /** Возвращает дескрипторы всех свойст, поддерживаемых этим бином.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
	try {
		Vector list = new Vector();
		// PropertyDescriptor(String, Class) looks for getServerIncomeDir/setServerIncomeDir-style
		// accessors on beanClass and throws IntrospectionException if they are missing.
		PropertyDescriptor pd = new PropertyDescriptor("serverIncomeDir", beanClass);
			// serverIncomeDir is labelled as the sending directory, matching its use as the target
			// directory in CSCPCompTransport.
			pd.setDisplayName("Каталог отправки");
			pd.setShortDescription("Каталог отправки документов");
			list.addElement(pd);
		pd = new PropertyDescriptor("serverOutgoneDir", beanClass);
			pd.setDisplayName("Каталог приёма");
			pd.setShortDescription("Каталог приёма документов");
			list.addElement(pd);
		pd = new PropertyDescriptor("serverLogDir", beanClass);
			pd.setDisplayName("Каталог журналов");
			pd.setShortDescription("Каталог журналов обмена");
			list.addElement(pd);
		PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
		list.copyInto(rv);
		return rv;
	} catch (IntrospectionException e) {
	    // Introspection failure is rethrown as an unchecked Error.
	    throw new Error(e.toString());
	}
    }
    /** Возвращает индекс свойства по умолчанию.
     */
    public int getDefaultPropertyIndex() {
	// Index 0 is serverIncomeDir, the first entry of the returned array.
	return 0;
    }
}
