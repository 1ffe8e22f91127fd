/*
 * Describes UserGroup to JavaBeans introspection as a hidden bean with localized display texts. It
 * exposes three properties, name, defaultFolder and trashFolder, and sets the same order as a
 * "PropertyOrder" value. The two folder properties get dedicated editor classes, which are loaded
 * by name and cached in static fields.
 */
package com.priretec.courier.doc;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

public class UserGroupBeanInfo extends SimpleBeanInfo
{
	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Группа пользователей");
		desc.setShortDescription("Группа пользователей");
		desc.setHidden(true);
		// "ListDescription" and "PropertyOrder" are custom attribute keys for whatever reads this
		// descriptor; standard introspection ignores them.
		desc.setValue("ListDescription", "Группы пользователей");
		desc.setValue("PropertyOrder", new String[]{"name", "defaultFolder", "trashFolder"});
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			List list = new ArrayList();
			// Each PropertyDescriptor finds its get and set methods by naming convention; a
			// missing accessor throws IntrospectionException, which the catch below rethrows as an
			// Error.
			PropertyDescriptor pd = new PropertyDescriptor("name", beanClass);
			pd.setDisplayName("Наименование");
			pd.setShortDescription("Название группы пользователей");
			list.add(pd);
			pd = new PropertyDescriptor("defaultFolder", beanClass);
			pd.setDisplayName("Рабочая папка");
			pd.setShortDescription("Название рабочей папки");
			pd.setPropertyEditorClass(defaultFolderEditorClass == null ? (defaultFolderEditorClass = classForName("com.priretec.courier.doc.DefaultFolderEditor")) : defaultFolderEditorClass);
			list.add(pd);
			pd = new PropertyDescriptor("trashFolder", beanClass);
			pd.setDisplayName("Корзина удаленных документов");
			pd.setShortDescription("Название корзинки удаленных документов");
			pd.setPropertyEditorClass(trashFolderEditorClass == null ? (trashFolderEditorClass = classForName("com.priretec.courier.doc.TrashFolderEditor")) : trashFolderEditorClass);
			list.add(pd);

			// The array is sized from the list, so toArray fills it in insertion order: name,
			// defaultFolder, trashFolder.
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		}
		catch (IntrospectionException e)
		{ throw new Error(e.toString()); }
	}

	public int getDefaultPropertyIndex()
	{ return 0; }

	/**
	 * Set during class initialization; userGroupClass has no initializer of its own, so the value
	 * stored here is kept.
	 */
	private static final Class beanClass = (UserGroupBeanInfo.userGroupClass == null ? (userGroupClass = classForName("com.priretec.courier.doc.UserGroup")) : UserGroupBeanInfo.userGroupClass);

	static Class userGroupClass;
	static Class defaultFolderEditorClass;
	static Class trashFolderEditorClass;
	
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException x)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        }
    }
}
