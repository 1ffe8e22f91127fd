/*
 * Describes SignKeyLevel to JavaBeans introspection as a hidden bean with two properties, key then
 * level, each with Russian display names.
 */
package com.priretec.courier.doc.sign;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class SignKeyLevelBeanInfo extends SimpleBeanInfo
{
 private static final Class beanClass = SignKeyLevel.class;

 public SignKeyLevelBeanInfo(){}

 public BeanDescriptor getBeanDescriptor()
 {
  BeanDescriptor desc = new BeanDescriptor(beanClass);
  desc.setDisplayName("Тип ключа подписи");
  desc.setShortDescription("Тип ключа подписи");
  desc.setHidden(true);
  desc.setValue("ListDescription", "Типы ключей подписи");
  // The PropertyOrder names must match the property names created in getPropertyDescriptors, which
  // are key and level.
  desc.setValue("PropertyOrder", new String[]{ "key", "level" });
  return desc;
 }

 public PropertyDescriptor[] getPropertyDescriptors()
 {
  try{
   PropertyDescriptor pd;
   Vector list = new Vector();

   // ключ
   pd = new PropertyDescriptor("key", beanClass);
   pd.setDisplayName("Ключ");
   pd.setShortDescription("Ключ подписи");
   list.addElement(pd);
   // уровень ключа
   pd = new PropertyDescriptor("level", beanClass);
   pd.setDisplayName("Тип подписи");
   pd.setShortDescription("Тип подписи");
   list.addElement(pd);

   PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
   list.copyInto(rv);
   return rv;
  }catch(IntrospectionException e){
   throw new Error(e.toString());
  }
 }

 /**
  * Index 0 selects the key descriptor, the first one added.
  */
 public int getDefaultPropertyIndex()
 {
  return 0;
 }

}
