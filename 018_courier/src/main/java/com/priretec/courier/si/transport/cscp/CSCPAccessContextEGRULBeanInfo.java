/*
 * Describes CSCPAccessContextEGRUL to JavaBeans tooling: captions, tooltips, editors and display
 * order for its nine settings. getBeanDescriptor attaches the parent descriptor, the parent's
 * property descriptors and a PropertyOrder name list as named values. getPropertyDescriptors
 * builds one descriptor per property by introspecting the bean class. The PropertyOrder list and
 * the descriptor array name the same properties in the same order, so a property added to one
 * belongs in the other too.
 */
package com.priretec.courier.si.transport.cscp;

import com.priretec.beans.editors.PasswordEditor;
import com.priretec.courier.si.transport.DUNAccessContextBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Настройки для доступа к серверу обмена Period.EGRUL по протоколу CSCP</p>
 */
public class CSCPAccessContextEGRULBeanInfo
    extends DUNAccessContextBeanInfo {

  /**
   * Every descriptor here is built against this class, so each property name below must have
   * matching accessors on it.
   */
  private static final Class<?> cscpBeanClass = CSCPAccessContextEGRUL.class;

  /**
   * Метод для получения дескриптора сущности настроечного объекта для
   *   протокола CSCP
   *
   * @return Дескриптор сущности настроечного объекта для
   *   протокола CSCP
   */
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc = new BeanDescriptor(cscpBeanClass);
    desc.setDisplayName("Настройки CSCP");
    desc.setShortDescription("Обмен файлами по CSCP (TCP)");

    // The parent's descriptors come from calling super here, so the inherited settings travel with
    // this bean's descriptor under these two keys.
    desc.setValue("ParentBeanDescriptor", super.getBeanDescriptor());
    desc.setValue("ParentProperties", super.getPropertyDescriptors());

    desc.setValue("PropertyOrder", new String[] {
        "serverAddress", "serverPort", "password", "sep",
        "loginScript", "packetSize", "processFiles", "loginServerName", "exchangePoint"});

    return desc;
  }

  /**
   * Метод для получения дескрипторов свойств настроечного объекта для
   *   протокола CSCP
   *
   * @return Дескрипторы свойств настроечного объекта для
   *   протокола CSCP
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor> ();
      PropertyDescriptor pd;

      // Each PropertyDescriptor looks up the standard getter and setter for the name, for example
      // getServerAddress and setServerAddress. A boolean such as processFiles resolves through
      // isProcessFiles.
      pd = new PropertyDescriptor("serverAddress", cscpBeanClass);
      pd.setDisplayName("Адрес сервера CSCP");
      pd.setShortDescription("Адрес сервера CSCP");
      list.add(pd);

      pd = new PropertyDescriptor("serverPort", cscpBeanClass);
      pd.setDisplayName("Порт сервера CSCP");
      pd.setShortDescription("Порт сервера CSCP");
      list.add(pd);

      pd = new PropertyDescriptor("password", cscpBeanClass);
      pd.setDisplayName("Пароль доступа");
      pd.setShortDescription("Пароль доступа на сервер");
      // The password is the only property given a custom editor, PasswordEditor.
      pd.setPropertyEditorClass(PasswordEditor.class);
      list.add(pd);

      pd = new PropertyDescriptor("sep", cscpBeanClass);
      pd.setDisplayName("Разделитель");
      pd.setShortDescription("Разделитель имён на сервере");
      list.add(pd);

      pd = new PropertyDescriptor("loginScript", cscpBeanClass);
      pd.setDisplayName("Скрипт");
      pd.setShortDescription("Конфигурационный скрипт");
      list.add(pd);

      pd = new PropertyDescriptor("packetSize", cscpBeanClass);
      pd.setDisplayName("Размер пакета");
      pd.setShortDescription("Размер пакета при обмене");
      list.add(pd);

      pd = new PropertyDescriptor("processFiles", cscpBeanClass);
      pd.setDisplayName("Синхронная обработка");
      pd.setShortDescription("Обработка файлов между передачей и приёмом");
      list.add(pd);

      pd = new PropertyDescriptor("loginServerName", cscpBeanClass);
      pd.setDisplayName("Сервер регистрации");
      // The leading html tag lets Swing components render the line break inside this tooltip.
      pd.setShortDescription(
          "<html>Имя сервера, в котором выполняется регистрация пользователя.<br>Используется только в случае сервера NetWare.");
      list.add(pd);

      pd = new PropertyDescriptor("exchangePoint", cscpBeanClass);
      pd.setDisplayName("Каталог обмена");
      pd.setShortDescription("Базовый каталог обмена");
      list.add(pd);

      // The array is sized to the list, so toArray fills it in the order the properties were
      // added.
      PropertyDescriptor rv[] = new PropertyDescriptor[list.size()];
      list.toArray(rv);
      return rv;
    }
    catch (IntrospectionException e) {
      // A missing or mismatched accessor raises IntrospectionException, which is rethrown as an
      // Error carrying only the exception's text.
      throw new Error(e.toString());
    }
  }

  /**
   * Метод получения номера свойства, используемого по умолчанию.
   * Используется при подсветке в инспекторе сущности
   *
   * @return Номер свойства, используемого по умолчанию.
   */
  public int getDefaultPropertyIndex() {
    // Index 0 is serverAddress, the first descriptor added in getPropertyDescriptors.
    return 0; // Параметр сервер по умолчанию
  }

}
