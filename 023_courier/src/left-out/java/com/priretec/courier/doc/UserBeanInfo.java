/*
 * Describes User to java.beans introspection using the same pattern. It builds a hidden bean
 * descriptor with a display name, a list label and a PropertyOrder of six property names, plus six
 * property descriptors that carry display names and short descriptions. Only loginName gets a
 * custom editor class and the CreationOnly attribute.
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
 * Информация о классе пользователя
 * 
 * @see User
 * @see SimpleBeanInfo
 */
public class UserBeanInfo extends SimpleBeanInfo {
    private static final Class<User> beanClass = User.class;

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Пользователь");
        desc.setShortDescription("Пользователь программы");
        desc.setHidden(true);
        desc.setValue("ListDescription", "Пользователи");
        // PropertyOrder puts loginName before name, while the descriptor array below starts with
        // name, so the two orders are independent.
        desc.setValue("PropertyOrder", new String [] {
                "loginName",
                "name",
                "userGroup",
                "preferredCryptoKey",
                "admin",
                "locked",
        });
        return desc;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // The capacity of 6 equals the six descriptors added. Each new PropertyDescriptor
            // needs a readable and writable property of that name on User; for example, admin
            // needs isAdmin or getAdmin together with setAdmin.
            List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>(6);
            PropertyDescriptor pd = new PropertyDescriptor("name", beanClass);
            pd.setDisplayName("Имя");
            pd.setShortDescription("Имя пользователя");
            list.add(pd);
            pd = new PropertyDescriptor("loginName", beanClass);
            pd.setDisplayName("Имя доступа");
            pd.setShortDescription("Имя, вводимое при входе в программу");
            pd.setValue("CreationOnly", Boolean.TRUE);
            pd.setPropertyEditorClass(LimitLengthStringEditor.class);
            list.add(pd);
            pd = new PropertyDescriptor("userGroup", beanClass);
            pd.setDisplayName("Группа");
            pd.setShortDescription("Группа, к которой принадлежит пользователь");
            list.add(pd);
            pd = new PropertyDescriptor("preferredCryptoKey", beanClass);
            pd.setDisplayName("Ключ шифрования");
            pd.setShortDescription("Ключ шифрования, принадлежащий пользователю");
            list.add(pd);
            pd = new PropertyDescriptor("admin", beanClass);
            pd.setDisplayName("Администратор");
            pd.setShortDescription("Пользователь обладает правами администратора");
            list.add(pd);
            pd = new PropertyDescriptor("locked", beanClass);
            pd.setDisplayName("Заблокирован");
            pd.setShortDescription("Бюджет пользователя заблокирован");
            list.add(pd);
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch (IntrospectionException e) {
            // A missing accessor surfaces as an Error whose message is the IntrospectionException
            // text, and the exception object is not attached as a cause.
            throw new Error(e.toString());
        }
    }

    @Override
    public int getDefaultPropertyIndex() {
        // 0 selects name, the first element of the returned array, not loginName, which heads
        // PropertyOrder.
        return 0;
    }
}
