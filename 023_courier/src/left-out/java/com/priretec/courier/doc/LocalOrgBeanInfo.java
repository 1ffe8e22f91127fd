/*
 * Describes LocalOrg to java.beans introspection. getBeanDescriptor supplies display names, the
 * hidden flag and a PropertyOrder list as named attributes, and getPropertyDescriptors builds one
 * descriptor for each of six properties, attaching editors to systemName and to the two folder
 * properties. The folder properties get organisation-scoped editors that look up the "Draft" and
 * "Trash" folder types. getDefaultPropertyIndex indexes into the array that getPropertyDescriptors
 * returns.
 */
package com.priretec.courier.doc;

import com.priretec.beans.editors.LimitLengthStringEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Информация о классе
 * 
 * @see LocalOrg
 * @see SimpleBeanInfo
 */
public class LocalOrgBeanInfo extends SimpleBeanInfo {
    private static final Class<LocalOrg> beanClass = LocalOrg.class;

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Организация");
        desc.setShortDescription("Организация");
        desc.setHidden(true);
        // ListDescription and PropertyOrder are plain named attributes that java.beans attaches no
        // meaning to, so renaming a key detaches it from whatever code reads it.
        desc.setValue("ListDescription", "Организации");
        desc.setValue("PropertyOrder", new String [] {
                "systemName",
                "name",
                "defaultFolder",
                "trashFolder",
                "exchangeAgreement",
                "locked",
        });
        return desc;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Descriptors are added in a different order from PropertyOrder, with name first and
            // systemName second; the capacity of 6 matches the six adds.
            List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>(6);
            PropertyDescriptor pd = new PropertyDescriptor("name", beanClass);
            pd.setDisplayName("Наименование");
            pd.setShortDescription("Наименование организации");
            list.add(pd);
            pd = new PropertyDescriptor("systemName", beanClass);
            pd.setPropertyEditorClass(LimitLengthStringEditor.class);
            pd.setDisplayName("Системное имя");
            pd.setShortDescription("Имя организации в системе");
            pd.setValue("CreationOnly", Boolean.TRUE);
            list.add(pd);
            pd = new PropertyDescriptor("locked", beanClass);
            pd.setDisplayName("Заблокировать");
            pd.setShortDescription("Заблокировать бюджет организации");
            list.add(pd);
            pd = new PropertyDescriptor("exchangeAgreement", beanClass);
            pd.setDisplayName("Форматы обмена");
            pd.setShortDescription("Соглашение о форматах обмена");
            list.add(pd);
            pd = new PropertyDescriptor("defaultFolder", beanClass);
            pd.setDisplayName("Рабочая папка");
            pd.setShortDescription("Рабочая папка");
            // LocalOrgDefaultFolderEditor resolves the "Draft" folder type, and
            // LocalOrgTrashFolderEditor below resolves "Trash".
            pd.setPropertyEditorClass(LocalOrgDefaultFolderEditor.class);
            list.add(pd);
            pd = new PropertyDescriptor("trashFolder", beanClass);
            pd.setDisplayName("Папка для удаленных документов");
            pd.setShortDescription("Папка для удаленных документов");
            pd.setPropertyEditorClass(LocalOrgTrashFolderEditor.class);
            list.add(pd);
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch (IntrospectionException e) {
            // Each PropertyDescriptor constructor throws IntrospectionException when LocalOrg
            // lacks a matching getter or setter for the name; that exception is turned into an
            // Error carrying only its text.
            throw new Error(e.toString());
        }
    }

    @Override
    public int getDefaultPropertyIndex() {
        // Index 0 is the name descriptor, because name is added first.
        return 0;
    }
}
