/*
 * Describes DUNAccessContext to JavaBeans introspection, so a property sheet can show it with
 * readable titles, a fixed property order and custom editors. The bean class is resolved when this
 * class is initialized. Editor and renderer classes are loaded by name on first use in
 * getPropertyDescriptors and cached in static fields. classForName turns a missing class into
 * NoClassDefFoundError, so a wrong name surfaces as an error rather than a checked exception.
 */
package com.priretec.courier.si.transport;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
* Реализация {@link java.beans.BeanInfo} для класса DUNAccessContext.
* @see com.priretec.courier.si.transport.DUNAccessContext
*/
public class DUNAccessContextBeanInfo extends SimpleBeanInfo
{
	private static final Class beanClass =
		classForName("com.priretec.courier.si.transport.DUNAccessContext");

	static Class entryEditorClass;
	static Class passwordEditorClass;
	static Class passwordCellRendererClass;

	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc;

		desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Конфигурация дозвона");
		desc.setShortDescription(
			"Конфигурация доступа к сети передачи документов");
		// The names listed under the PropertyOrder attribute must match the descriptor names
		// below.
		desc.setValue("PropertyOrder",
			new String[] {
				"useDUN",
				"DUNEntryName",
				"DUNUserName",
				"DUNPassword",
				"maxAttempts",
				"pauseBetweenAttempts",
				"phoneList"
			});

		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try {
			Vector list = new Vector();
			PropertyDescriptor pd;

			// PropertyDescriptor derives accessor names from the property name: useDUN maps to
			// isUseDUN and setUseDUN, and DUNEntryName maps to getDUNEntryName and
			// setDUNEntryName. A missing accessor raises IntrospectionException.
			pd = new PropertyDescriptor("useDUN", beanClass);
			pd.setDisplayName("Использовать дозвон");
			pd.setShortDescription("Использовать дозвон");
			list.addElement(pd);

			pd = new PropertyDescriptor("DUNEntryName", beanClass);
			pd.setDisplayName("Имя соединения");
			pd.setShortDescription("Имя соединения");
			pd.setPropertyEditorClass(entryEditorClass == null ?
				(entryEditorClass = classForName(
					"com.priretec.courier.si.transport.DUNEntryEditor")) :
				entryEditorClass);
			list.addElement(pd);

			pd = new PropertyDescriptor("DUNUserName", beanClass);
			pd.setDisplayName("Имя пользователя");
			pd.setShortDescription("Имя пользователя для дозвона");
			list.addElement(pd);

			pd = new PropertyDescriptor("DUNPassword", beanClass);
			pd.setDisplayName("Пароль дозвона");
			pd.setShortDescription("Пароль дозвона");
			pd.setPropertyEditorClass(passwordEditorClass == null ?
				(passwordEditorClass = classForName(
					"com.priretec.beans.editors.PasswordEditor")) :
				passwordEditorClass);
			// The renderer class is stored as a named attribute of this descriptor, alongside the
			// password editor class.
			pd.setValue("TableCellRendererClass",
				passwordCellRendererClass == null ?
				(passwordCellRendererClass = classForName(
					"com.priretec.ui.table.PasswordCellRenderer")) :
				passwordCellRendererClass);
			list.addElement(pd);

			pd = new PropertyDescriptor("maxAttempts", beanClass);
			pd.setDisplayName("Кол-во попыток");
			pd.setShortDescription(
				"Кол-во попыток дозвона по каждому телефону");
			list.addElement(pd);

			pd = new PropertyDescriptor("pauseBetweenAttempts", beanClass);
			pd.setDisplayName("Пауза между попытками");
			pd.setShortDescription(
				"Пауза между попытками дозвона");
			list.addElement(pd);

			pd = new PropertyDescriptor("phoneList", beanClass);
			pd.setDisplayName("Телефоны");
			pd.setShortDescription("Список телефонов");
			list.addElement(pd);

			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.copyInto(rv);
			return rv;
		} catch(IntrospectionException e) {
			// An IntrospectionException means an accessor and the names here disagree, so it is
			// turned into an Error instead of a checked exception.
			throw new Error(e.toString());
		}
	}

	public int getDefaultPropertyIndex()
	{
		// Index 0 is useDUN, the first descriptor added.
		return 0;
	}

	static Class classForName(String name)
	{
		try {
			return Class.forName(name);
		} catch(ClassNotFoundException e) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

}
