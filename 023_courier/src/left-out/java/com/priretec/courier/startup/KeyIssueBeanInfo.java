/*
 * Supplies JavaBeans metadata for KeyIssue: a bean descriptor with a display name, and exactly two
 * properties, keyName and message. Both are built in that order, so the default index 0 resolves
 * to keyName.
 */
package com.priretec.courier.startup;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class KeyIssueBeanInfo extends SimpleBeanInfo{
  private static final Class beanClass = KeyIssue.class;

  public BeanDescriptor getBeanDescriptor(){
    BeanDescriptor desc = new BeanDescriptor(beanClass);
    desc.setDisplayName("Предупреждение");
    desc.setShortDescription("Предупреждение");
    return desc;
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      ArrayList list=new ArrayList();
      PropertyDescriptor pd;

      // Свойство keyName
      pd = new PropertyDescriptor("keyName",beanClass);
      pd.setDisplayName("Ключ");
      pd.setShortDescription("Наименование ключа");
      list.add(pd);

      // Свойство message
      pd = new PropertyDescriptor("message",beanClass);
      pd.setDisplayName("Сообщение");
      pd.setShortDescription("Сообщение");
      list.add(pd);

      // The list is copied into a PropertyDescriptor array sized to match, two entries here,
      // because the raw ArrayList cannot be returned.
      PropertyDescriptor[] rv=new PropertyDescriptor[list.size()];
      list.toArray(rv);

      return rv;
    } catch (IntrospectionException e) {throw new Error(e.toString());}
  }

  @Override
  public int getDefaultPropertyIndex() {
    // 0 selects keyName, the first descriptor added.
    return 0;
  }
}
