/*
 * Describes SMTPSettings to JavaBeans introspection for a settings editor. It supplies a
 * descriptor for the bean as a whole and one descriptor for each editable property, each with a
 * Russian display name and tooltip. "user" is marked as the default property. The four DSN entries
 * are backed by the keyword set in SMTPSettings rather than by their own fields.
 */
package ru.priretec.notify.transport;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

public class SMTPSettingsBeanInfo extends SimpleBeanInfo {

    /**
     * Every descriptor is built against this class, so each listed name must have a matching
     * getter and setter on SMTPSettings or on a class it extends.
     */
    private static final Class<SMTPSettings> beanClass = SMTPSettings.class;

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Настройки SMTP");
        desc.setShortDescription("Настройки протокола SMTP");
        // This custom attribute repeats the property names in the same order as
        // getPropertyDescriptors builds them. The two lists must be kept in step when a property
        // is added or renamed.
        desc.setValue("PropertyOrder", new String[] { "user", "localhost", "from",
            "host", "port", "connectionTimeout",
            "timeout", "ehlo", "allow8bitmime",
            "auth", "password", "sendPartial",
            "dsnNotifySuccess", "dsnNotifyFailure", "dsnNotifyDelay",
            "dsnRetFull"
        });
        return desc;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();

            PropertyDescriptor pd;

            // PropertyDescriptor(name, class) looks for isX or getX and for setX. This works for
            // "user" and "host" only through methods inherited from ProviderSettings, and for the
            // booleans here through their getX forms.
            pd = new PropertyDescriptor("user", beanClass);
            pd.setDisplayName("Имя учётной записи");
            pd.setShortDescription("Имя учётной записи отправителя");
            list.add(pd);

            pd = new PropertyDescriptor("localhost", beanClass);
            pd.setDisplayName("Имя компьютера");
            pd.setShortDescription("Имя локального компьютера");
            list.add(pd);

            pd = new PropertyDescriptor("from", beanClass);
            pd.setDisplayName("Обратный адрес");
            pd.setShortDescription("Обратный адрес отправителя");
            list.add(pd);

            pd = new PropertyDescriptor("host", beanClass);
            pd.setDisplayName("Сервер");
            pd.setShortDescription("Имя SMTP-сервера");
            list.add(pd);

            pd = new PropertyDescriptor("port", beanClass);
            pd.setDisplayName("Порт");
            pd.setShortDescription("Порт SMTP-сервера");
            list.add(pd);

            pd = new PropertyDescriptor("connectionTimeout", beanClass);
            pd.setDisplayName("Время подключения");
            pd.setShortDescription("Время ожидания на подключение к серверу (мс)");
            list.add(pd);

            pd = new PropertyDescriptor("timeout", beanClass);
            pd.setDisplayName("Время ожидания");
            pd.setShortDescription("Время ожидания ответов сервера (мс)");
            list.add(pd);

            pd = new PropertyDescriptor("ehlo", beanClass);
            pd.setDisplayName("Использовать ESMTP");
            pd.setShortDescription("Использовать ESMTP (EHLO)");
            list.add(pd);

            pd = new PropertyDescriptor("allow8bitmime", beanClass);
            pd.setDisplayName("8-битовая кодировка");
            pd.setShortDescription("Использовать 8-и битовое кодирование, если поддерживается сервером (8BITMIME)");
            list.add(pd);

            pd = new PropertyDescriptor("auth", beanClass);
            pd.setDisplayName("Аутентификация через AUTH");
            pd.setShortDescription("Использовать аутентификацию через команду AUTH");
            list.add(pd);

            pd = new PropertyDescriptor("password", beanClass);
            pd.setDisplayName("Пароль");
            pd.setShortDescription("Пароль");
            list.add(pd);

            pd = new PropertyDescriptor("sendPartial", beanClass);
            pd.setDisplayName("Отправлять частично");
            pd.setShortDescription("Отправлять сообщение корректным адресатам в случае наличия некорректных");
            list.add(pd);

            // DSN options
            pd = new PropertyDescriptor("dsnNotifySuccess", beanClass);
            pd.setDisplayName("Оповещение о доставке");
            pd.setShortDescription("Отправлять оповещение об успешной доставке (RFC 1891)");
            list.add(pd);

            pd = new PropertyDescriptor("dsnNotifyFailure", beanClass);
            pd.setDisplayName("Оповещение об ошибке");
            pd.setShortDescription("Отправлять оповещение об ошибке (RFC 1891)");
            list.add(pd);

            pd = new PropertyDescriptor("dsnNotifyDelay", beanClass);
            pd.setDisplayName("Оповещение о задержке");
            pd.setShortDescription("Отправлять оповещение о задержке доставки (RFC 1891)");
            list.add(pd);

            pd = new PropertyDescriptor("dsnRetFull", beanClass);
            pd.setDisplayName("Возвращать полностью");
            pd.setShortDescription("Возвращать полное письмо или только заголовки (RFC 1891)");
            list.add(pd);

            // The array keeps the order the descriptors were added in, so index 0 is "user".
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch (IntrospectionException e) {
            // An IntrospectionException means a listed name has no matching accessor. It is
            // rethrown as an Error with the original exception kept as its cause, because this
            // method cannot throw checked exceptions.
            throw (Error) new Error(e.toString()).initCause(e);
        }
    }

    /**
     * Index 0 points at the first descriptor in the returned array, which is "user".
     */
    @Override
    public int getDefaultPropertyIndex() {
        return 0;
    }

}
