/*
 * Describes UserGroup to java.beans introspection with a hidden bean descriptor whose
 * PropertyOrder lists name and the two folder properties, and with three property descriptors
 * added in that same order. The folder properties are bound to DefaultFolderEditor and
 * TrashFolderEditor, not to the LocalOrg variants that LocalOrgBeanInfo uses for the same property
 * names.
 */
package com.priretec.courier.doc;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Информация для создания редактора значений групп пользователей
 * 
 * @see UserGroup
 * @see SimpleBeanInfo
 */
public class UserGroupBeanInfo extends SimpleBeanInfo {
    private static final Class<UserGroup> beanClass = UserGroup.class;

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Группа пользователей");
        desc.setShortDescription("Группа пользователей");
        desc.setHidden(true);
        desc.setValue("ListDescription", "Группы пользователей");
        desc.setValue("PropertyOrder", new String [] {
                "name",
                "defaultFolder",
                "trashFolder",
        });
        return desc;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>(3);
            PropertyDescriptor pd = new PropertyDescriptor("name", beanClass);
            pd.setDisplayName("Наименование");
            pd.setShortDescription("Название группы пользователей");
            list.add(pd);
            pd = new PropertyDescriptor("defaultFolder", beanClass);
            pd.setDisplayName("Рабочая папка");
            pd.setShortDescription("Название рабочей папки");
            pd.setPropertyEditorClass(DefaultFolderEditor.class);
            list.add(pd);
            pd = new PropertyDescriptor("trashFolder", beanClass);
            pd.setDisplayName("Папка для удаленных документов");
            pd.setShortDescription("Название папки для удаленных документов");
            // TrashFolderEditor asks the folder manager for the folder type with system name
            // "Trash" while none is cached. If that lookup fails with SQLException, it reports the
            // error and the type stays null.
            pd.setPropertyEditorClass(TrashFolderEditor.class);
            list.add(pd);
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch (IntrospectionException e) {
            // Wrapping the exception in Error makes a missing UserGroup accessor fail every
            // introspection of the class instead of returning a partial array.
            throw new Error(e.toString());
        }
    }

    @Override
    public int getDefaultPropertyIndex() {
        // 0 is name, the first descriptor added.
        return 0;
    }
}
