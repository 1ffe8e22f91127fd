/*
 * Describes JavaMailAccessContext to JavaBeans introspection for a settings editor. The bean
 * descriptor carries the label, the parent class's descriptor and properties under named values,
 * and an explicit display order. getPropertyDescriptors builds one descriptor per setting and
 * attaches custom editors to the numeric, password and connection-type fields. Editor and renderer
 * classes are loaded by name through classForName and kept in static fields after first use. A
 * missing class surfaces as NoClassDefFoundError and an introspection failure as Error. The
 * PropertyOrder names must match the descriptor names, so adding a setting means updating both.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.si.transport.DUNAccessContextBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

public class JavaMailAccessContextBeanInfo 
                            extends DUNAccessContextBeanInfo  
{
    // classes are resolved lazily by name and cached in static fields
    private static final Class BEAN_CLASS = JavaMailAccessContextBeanInfo.javaMailAccessContextClass == null ? (JavaMailAccessContextBeanInfo.javaMailAccessContextClass = classForName("com.priretec.courier.si.transport.smtp.JavaMailAccessContext")) : JavaMailAccessContextBeanInfo.javaMailAccessContextClass;
    /**
     * BEAN_CLASS's initializer runs before this field is assigned and finds it null, so the bean
     * class is looked up once during class initialization.
     */
    static Class javaMailAccessContextClass;

    public java.beans.BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor( BEAN_CLASS);
        desc.setDisplayName(  "Настройки");
        desc.setShortDescription(  "Настройки");
        // These call the parent BeanInfo, so the inherited settings are passed alongside this
        // class's list rather than merged into it.
        desc.setValue("ParentBeanDescriptor", super.getBeanDescriptor());
        desc.setValue("ParentProperties", super.getPropertyDescriptors());
        // There are 12 names, one per descriptor below, though the array order there differs:
        // smtpAuthentication comes after password.
        desc.setValue("PropertyOrder", new String[] { 
                         "serverAddressSMTP", "smtpPort", "serverAddressPOP3", "popPort",
                         "timeout", "connectionTimeout", "address", "smtpAuthentication", "userName",
                         "password", "receiveByCorrespondent", "strategyName" });
        return desc;
    }
		
    public java.beans.PropertyDescriptor[] getPropertyDescriptors() 
    {
        try {   
            List list = new ArrayList();

            // The constructor looks for get/is and set accessors on the bean class; if one is
            // missing it throws IntrospectionException, which is handled at the end.
            PropertyDescriptor pd = new PropertyDescriptor( "serverAddressSMTP", BEAN_CLASS);
            pd.setDisplayName( "Адрес сервера SMTP");
            pd.setShortDescription( "Адрес сервера SMTP");
            list.add( pd);

            pd = new PropertyDescriptor( "smtpPort", BEAN_CLASS);
            pd.setDisplayName( "Номер порта SMTP сервера");
            pd.setShortDescription( "Номер порта SMTP сервера");
            // The four numeric settings share this editor, resolved on first use and reused from
            // the static cache afterwards.
            pd.setPropertyEditorClass( absValueIntegerEditorClass == null ? (absValueIntegerEditorClass = classForName("com.priretec.beans.editors.AbsValueIntegerEditor")) : absValueIntegerEditorClass);
            list.add( pd);

            pd = new PropertyDescriptor("serverAddressPOP3", BEAN_CLASS);
            pd.setDisplayName( "Адрес сервера POP3");
            pd.setShortDescription( "Адрес сервера POP3");
            list.add( pd);

            pd = new PropertyDescriptor("popPort", BEAN_CLASS);
            pd.setDisplayName( "Номер порта POP3 сервера");
            pd.setShortDescription( "Номер порта POP3 сервера");
            pd.setPropertyEditorClass( absValueIntegerEditorClass == null ? (absValueIntegerEditorClass = classForName("com.priretec.beans.editors.AbsValueIntegerEditor")) : absValueIntegerEditorClass);
            list.add( pd);

            pd = new PropertyDescriptor("timeout", BEAN_CLASS);
            pd.setDisplayName( "Время ожидания");
            pd.setShortDescription( "Время ожидания при соединении с сервером (сек.)");
            pd.setPropertyEditorClass( absValueIntegerEditorClass == null ? (absValueIntegerEditorClass = classForName("com.priretec.beans.editors.AbsValueIntegerEditor")) : absValueIntegerEditorClass);
            list.add( pd);

            pd = new PropertyDescriptor("connectionTimeout", BEAN_CLASS);
            pd.setDisplayName( "Время подключения");
            pd.setShortDescription( "Время ожидания сервера при обмене данными (сек.)");
            pd.setPropertyEditorClass( absValueIntegerEditorClass == null ? (absValueIntegerEditorClass = classForName("com.priretec.beans.editors.AbsValueIntegerEditor")) : absValueIntegerEditorClass);
            list.add( pd);

            pd = new PropertyDescriptor("address", BEAN_CLASS);
            pd.setDisplayName( "Адрес в сети передачи");
            pd.setShortDescription( "Электронный адрес");
            list.add( pd);

            pd = new PropertyDescriptor("userName", BEAN_CLASS);
            pd.setDisplayName( "Имя учетной записи");
            pd.setShortDescription( "Имя учетной записи");
            list.add( pd);

            pd = new PropertyDescriptor("password", BEAN_CLASS);
            pd.setDisplayName( "Пароль");
            pd.setShortDescription( "Пароль для получения почты");
            pd.setPropertyEditorClass( passwordEditorClass == null ? (passwordEditorClass = classForName("com.priretec.beans.editors.PasswordEditor")) : passwordEditorClass);
            // The password also gets a table renderer, stored under a named value rather than as a
            // property editor.
            pd.setValue("TableCellRendererClass", passwordCellRendererClass == null ? (passwordCellRendererClass = classForName("com.priretec.ui.table.PasswordCellRenderer")) : passwordCellRendererClass);
            list.add( pd);

            pd = new PropertyDescriptor("smtpAuthentication", BEAN_CLASS);
            pd.setDisplayName( "Требуется авторизация для отправки");
            pd.setShortDescription( "Сервер исходящей почты требует авторизации пользователя");
            list.add( pd);

            pd = new PropertyDescriptor("receiveByCorrespondent", BEAN_CLASS);
            pd.setDisplayName( "Прием по корреспондентам");
            pd.setShortDescription( "Получение писем для каждого из корреспондентов или всех писем с сервера, а затем разбор по корреспондентам");
            list.add( pd);

            pd = new PropertyDescriptor("strategyName", BEAN_CLASS);
            pd.setDisplayName( "Тип соединения");
            pd.setShortDescription( "Использовать SSL или SSL/TLS для установки защищенного соединения с сервером");
            // Unlike the other editors, this one is a class literal, so it is bound at compile
            // time instead of loaded by name.
            pd.setPropertyEditorClass( SelectSSLEditor.class);
            list.add( pd);

            // The typed array is presized to the list, so toArray fills it in place.
            PropertyDescriptor[] rv = new PropertyDescriptor[ list.size()];
            list.toArray( rv);
            return rv;
        } 
        catch( IntrospectionException e) {
            // The method can't throw the checked exception, so it is rethrown as an unchecked
            // Error with the original as its cause.
            throw (Error)new Error( e.toString()).initCause( e);
        }
    }

    public int getDefaultPropertyIndex()
    {
        // Index 0 is the first descriptor in the array, serverAddressSMTP.
        return 0;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * cause kept, so it can be used inside field initializers and conditional expressions.
     */
    static Class classForName( String className)  { 
        try {
            return Class.forName( className);
        }
        catch( ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Each stays null until its first lookup in getPropertyDescriptors and is reused after that.
     */
    static Class absValueIntegerEditorClass, passwordEditorClass, passwordCellRendererClass;
}
