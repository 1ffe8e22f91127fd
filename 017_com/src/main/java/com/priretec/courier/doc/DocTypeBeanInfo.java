/*
 * Describes the DocType class to JavaBeans introspection, so editors and lists can show it.
 * getBeanDescriptor supplies display names, a list caption and an explicit property order.
 * getPropertyDescriptors builds one descriptor per exposed property, each with a localized label
 * and hint. Both methods use the same beanClass, and the order array names the same seven
 * properties that the descriptors cover.
 */
package com.priretec.courier.doc;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class DocTypeBeanInfo
      extends SimpleBeanInfo
   {
   public DocTypeBeanInfo(){
   }

   private final static Class beanClass = com.priretec.courier.doc.DocType.class;

   public BeanDescriptor getBeanDescriptor()
         {
      BeanDescriptor desc = new BeanDescriptor(beanClass);
      desc.setDisplayName("Тип документа");
      desc.setShortDescription("Тип документа");
      desc.setValue("ListDescription", "Типы документов");
      // Uses the same property names that the PropertyDescriptor constructors receive in
      // getPropertyDescriptors.
      desc.setValue("PropertyOrder",
                    new String[] { "systemName", "name", "createDocLog", "checkBeforeSave", "saveWrong", "useCurrentOrgContext", "defaultRecipientList"});
      return desc;
   } //getBeanDescriptor

   public PropertyDescriptor[] getPropertyDescriptors()
         {
      try {
         Vector list = new Vector();
         PropertyDescriptor pd;
         // Each constructor looks up DocType's get/is and set accessors by property name, here
         // getSystemName and setSystemName, so renaming an accessor makes it throw
         // IntrospectionException.
         pd = new PropertyDescriptor("systemName", beanClass);
         pd.setDisplayName("Системное имя");
         pd.setShortDescription("Системное имя типа документа");
         pd.setValue("CreationOnly", Boolean.TRUE);
         list.addElement(pd);

         pd = new PropertyDescriptor("name", beanClass);
         pd.setDisplayName("Наименование");
         pd.setShortDescription("Наименование типа документа");
         list.addElement(pd);

         pd = new PropertyDescriptor("createDocLog", beanClass);
         pd.setDisplayName("Вести журнал");
         pd.setShortDescription("Вести журнал об обработке документа");
         list.addElement(pd);

         pd = new PropertyDescriptor("checkBeforeSave", beanClass);
         pd.setDisplayName("Проверять при сохранении");
         pd.setShortDescription("Проверять содержимое документа перед сохранением");
         list.addElement(pd);

         pd = new PropertyDescriptor("saveWrong", beanClass);
         pd.setDisplayName("Сохранять ошибочные");
         pd.setShortDescription("Сохранять документы, не прошедшие проверку");
         list.addElement(pd);

         pd = new PropertyDescriptor("useCurrentOrgContext", beanClass);
         pd.setDisplayName("Адресаты текущей организации");
         pd.setShortDescription("Использовать адресатов только текущей организации");
         // This property and defaultRecipientList set showInEdit false and showInList true; the
         // other five set neither.
         pd.setValue("showInEdit", Boolean.FALSE);
         pd.setValue("showInList", Boolean.TRUE);
         list.addElement(pd);

         pd = new PropertyDescriptor("defaultRecipientList", beanClass);
         pd.setDisplayName("Рассылка");
         pd.setShortDescription("Список рассылки по умолчанию");
         pd.setValue("showInEdit", Boolean.FALSE);
         pd.setValue("showInList", Boolean.TRUE);
         list.addElement(pd);

         // The array keeps insertion order, which matches PropertyOrder, so element 0 is the
         // systemName descriptor.
         PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
         list.copyInto(rv);
         return rv;
      } catch (IntrospectionException e) {
         // The checked exception is rethrown as an unchecked Error whose message is only
         // e.toString().
         throw new Error(e.toString());
      }
   } //getPropertyDescriptors

   /**
    * Index 0 is systemName, the first descriptor added.
    */
   public int getDefaultPropertyIndex() {
      return 0;
   }
}
