/*
 * Describes the properties of the Doc class to JavaBeans introspection, giving each one a display
 * name and a short description, and marking some of them read-only. The Doc class is loaded by
 * name once, when this class is initialised. getPropertyDescriptors then builds a fresh descriptor
 * array on every call. The default property index points into that array, so it depends on the
 * order in which the descriptors are added.
 */
package com.priretec.courier.doc;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class DocBeanInfo extends SimpleBeanInfo {

	// Cached Doc class, resolved on first use
	static Class docClass;

	/**
	 * Resolved once during class initialisation. classForName turns a missing class into
	 * NoClassDefFoundError, and that failure stops this class from initialising.
	 */
	private final static Class beanClass = (docClass == null) ? docClass = classForName("com.priretec.courier.doc.Doc") : docClass;

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Документ");
		desc.setShortDescription("Документ");
		// Stores an extra named attribute on the descriptor, which readers fetch with
		// getValue("ListDescription").
		desc.setValue("ListDescription", "Документы");
		return desc;
	}

	/**
	 * Index 0 selects the first descriptor added in getPropertyDescriptors, which is createDate.
	 */
	private static final int defaultPropertyIndex = 0;

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			ArrayList list = new ArrayList();
			PropertyDescriptor pd;

			// The two-argument constructor derives the getter and setter from the property name,
			// so both must exist on Doc or an IntrospectionException is thrown.
			pd = new PropertyDescriptor("createDate", beanClass);
			pd.setDisplayName("Дата создания");
			pd.setShortDescription("Дата создания документа");
			list.add(pd);

			// Passing null as the write method makes this property read-only, so only the named
			// getter is looked up.
			pd = new PropertyDescriptor("registerDate", beanClass, "getRegisterDate", null);
			pd.setDisplayName("Дата регистрации");
			pd.setShortDescription("Дата регистрации документа");
			list.add(pd);

			pd = new PropertyDescriptor("lastModifyDate", beanClass);
			pd.setDisplayName("Дата последней модификации");
			pd.setShortDescription("Дата последней модификации документа");
			list.add(pd);

			pd = new PropertyDescriptor("lastCheckDate", beanClass);
			pd.setDisplayName("Дата последней проверки");
			pd.setShortDescription("Дата последней проверки документа");
			list.add(pd);

			pd = new PropertyDescriptor("lastPrintDate", beanClass);
			pd.setDisplayName("Дата последней печати");
			pd.setShortDescription("Дата последней печати документа");
			list.add(pd);

			pd = new PropertyDescriptor("lastExportDate", beanClass);
			pd.setDisplayName("Дата последнего экспорта");
			pd.setShortDescription("Дата последнего экспорта документа");
			list.add(pd);

			pd = new PropertyDescriptor("type", beanClass, "getType", null);
			pd.setDisplayName("Тип документа");
			pd.setShortDescription("Тип документа");
			list.add(pd);

			pd = new PropertyDescriptor("archDate", beanClass);
			pd.setDisplayName("Дата архивации");
			pd.setShortDescription("Дата архивации документа");
			list.add(pd);

			pd = new PropertyDescriptor("name", beanClass);
			pd.setDisplayName("Наименование документа");
			pd.setShortDescription("Наименование документа");
			list.add(pd);

			pd = new PropertyDescriptor("folder", beanClass);
			pd.setDisplayName("Папка");
			pd.setShortDescription("Папка, в которой находиться документ");
			list.add(pd);

			pd = new PropertyDescriptor("org", beanClass);
			pd.setDisplayName("Создатель");
			pd.setShortDescription("Организация - создатель документа");
			list.add(pd);

			pd = new PropertyDescriptor("orgOwned", beanClass, "getOrgOwned", null);
			pd.setDisplayName("Организация-владелец");
			pd.setShortDescription("Организация - текущий владелец документа");
			list.add(pd);

			pd = new PropertyDescriptor("owner", beanClass);
			pd.setDisplayName("Владелец");
			pd.setShortDescription("Владелец документа");
			list.add(pd);

			pd = new PropertyDescriptor("state", beanClass);
			pd.setDisplayName("Статус");
			pd.setShortDescription("Статус документа");
			list.add(pd);

			pd = new PropertyDescriptor("checked", beanClass);
			pd.setDisplayName("Проверен");
			pd.setShortDescription("Документ прошел все проверки");
			list.add(pd);

			pd = new PropertyDescriptor("printed", beanClass);
			pd.setDisplayName("Распечатан");
			pd.setShortDescription("Документ был распечатан");
			list.add(pd);

			pd = new PropertyDescriptor("exported", beanClass);
			pd.setDisplayName("Экспортирован");
			pd.setShortDescription("Документ был экспортирован");
			list.add(pd);

			pd = new PropertyDescriptor("signed", beanClass, "isSigned", null);
			pd.setDisplayName("Подписан");
			pd.setShortDescription("Документ подписан");
			list.add(pd);

			pd = new PropertyDescriptor("allSigned", beanClass, "isAllSigned", null);
			pd.setDisplayName("Подписан всеми подписями");
			pd.setShortDescription("Документ имеет все необходимые подписи");
			list.add(pd);

			// The read method is named explicitly because hasAttach does not follow the is or get
			// prefix that the default lookup expects.
			pd = new PropertyDescriptor("hasAttach", beanClass, "hasAttach", null);
			pd.setDisplayName("Имеется вложение");
			pd.setShortDescription("Документ имеет вложения");
			list.add(pd);

			pd = new PropertyDescriptor("sealed", beanClass);
			pd.setDisplayName("Зашифрован");
			pd.setShortDescription("Документ зашифрован");
			list.add(pd);

			// Copying into a sized array keeps the insertion order, which getDefaultPropertyIndex
			// depends on.
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		} catch (IntrospectionException e) {
			// Any misnamed property becomes an Error, so every call fails instead of returning a
			// partial list.
			throw new Error(e.toString());
		}
	}

	/**
	 * The Default property for the bean
	 * 
	 * @return Index to the default property
	 */
	@Override
	public int getDefaultPropertyIndex() {
		return defaultPropertyIndex;
	}

	/**
	 * Loads a class by name. A ClassNotFoundException is wrapped as the cause of a
	 * NoClassDefFoundError, and the outer catch passes that throwable, or any other, on through
	 * rethrow.
	 */
	static Class classForName(String name) {
		try {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		// The unchecked cast to T is erased, so the original throwable propagates unchanged
		// without a checked exception being declared. The RuntimeException return type lets
		// callers write throw rethrow(t).
		throw (T) throwable;
	}
}
