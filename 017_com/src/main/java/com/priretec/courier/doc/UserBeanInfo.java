/*
 * Describes User to JavaBeans introspection: a hidden bean with localized display names, a list
 * label and a preferred property order, plus descriptors for six properties. loginName is marked
 * creation-only and uses a length-limiting editor.
 */
package com.priretec.courier.doc;

import com.priretec.beans.editors.LimitLengthStringEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class UserBeanInfo extends SimpleBeanInfo {
	private static final Class beanClass = User.class;

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Пользователь");
		desc.setShortDescription("Пользователь программы");
		desc.setHidden(true);
		desc.setValue("ListDescription", "Пользователи");
		// The order set here starts with loginName, while the descriptor array below starts with
		// name.
		desc.setValue(
			"PropertyOrder",
			new String[] {
				"loginName",
				"name",
				"userGroup",
				"preferredCryptoKey",
				"admin",
				"locked" });
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			ArrayList list = new ArrayList();
			// Each descriptor needs matching accessors on User (for example isLocked/setLocked for
			// "locked"); otherwise IntrospectionException is rethrown as an Error.
			PropertyDescriptor pd = new PropertyDescriptor("name", beanClass);
			pd.setDisplayName("Имя");
			pd.setShortDescription("Имя пользователя");
			list.add(pd);
			pd = new PropertyDescriptor("loginName", beanClass);
			pd.setDisplayName("Имя доступа");
			pd.setShortDescription("Имя, вводимое при входе в программу");
			pd.setValue("CreationOnly", Boolean.TRUE);
			pd.setPropertyEditorClass(
				LimitLengthStringEditor.class);
			list.add(pd);
			pd = new PropertyDescriptor("userGroup", beanClass);
			pd.setDisplayName("Группа");
			pd.setShortDescription("Группа, к которой принадлежит пользователь");
			list.add(pd);
			pd = new PropertyDescriptor("preferredCryptoKey", beanClass);
			pd.setDisplayName("Ключ шифрования");
			pd.setShortDescription(
				"Ключ шифрования, пренадлежащий пользователю");
			list.add(pd);
			pd = new PropertyDescriptor("admin", beanClass);
			pd.setDisplayName("Администратор");
			pd.setShortDescription(
				"Пользователь обладает правами администратора");
			list.add(pd);
			pd = new PropertyDescriptor("locked", beanClass);
			pd.setDisplayName("Заблокирован");
			pd.setShortDescription("Бюджет пользователя заблокирован");
			list.add(pd);
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	/**
	 * Index 0 is the first descriptor in the array, "name".
	 */
	public int getDefaultPropertyIndex() {
		return 0;
	}
}
