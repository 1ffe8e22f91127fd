/*
 * Supplies JavaBeans metadata for FileBankLegacyAccessContext, describing the incoming and
 * outgoing base directories with labels and a fixed display order.
 */
package com.priretec.courier.si.transport.file;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class FileBankLegacyAccessContextBeanInfo extends SimpleBeanInfo {
    private static final Class beanClass = FileBankLegacyAccessContext.class;

    public BeanDescriptor getBeanDescriptor() {
	BeanDescriptor desc = new BeanDescriptor(beanClass);
	desc.setDisplayName("Обмен файлами");
	desc.setShortDescription("Обмен файлами");
	// The order names match the descriptor array order below, so consumers that honour
	// PropertyOrder and those that do not show the same sequence.
	desc.setValue("PropertyOrder", new String[]{"incomeDir","outgoneBaseDir"});
	return desc;
    }

    /** Возвращает дескрипторы всех свойст, поддерживаемых этим бином.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
	try {
	    ArrayList list = new ArrayList();
	    PropertyDescriptor pd;
	    // Each constructor requires get/set accessors for the named property on beanClass and
	    // throws IntrospectionException otherwise.
	    pd = new PropertyDescriptor("incomeDir", beanClass);
		pd.setDisplayName("Входящие");
		pd.setShortDescription("Каталог входящих документов");
		list.add(pd);
	    pd = new PropertyDescriptor("outgoneBaseDir", beanClass);
		pd.setDisplayName("Исходящие");
		pd.setShortDescription("Базовый каталог исходящих документов");
		list.add(pd);

	    PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
	    // The array is presized to the list, so toArray fills it in place.
	    list.toArray(rv);
	    return rv;
	} catch (IntrospectionException e) {
	    // Introspection failure is rethrown as an unchecked Error.
	    throw new Error(e.toString());
	}
    }
    /** Возвращает индекс свойства по умолчанию.
     */
    public int getDefaultPropertyIndex() {
	// Index 0 is incomeDir.
	return 0;
    }
}
