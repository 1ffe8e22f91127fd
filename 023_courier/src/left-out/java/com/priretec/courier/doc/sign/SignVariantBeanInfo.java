/*
 * Hidden JavaBeans descriptor for SignVariant with two properties, name and anySign. They are
 * reported in the same order as the "PropertyOrder" attribute, and name, at index 0, is the
 * default property.
 */
package com.priretec.courier.doc.sign;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

public class SignVariantBeanInfo extends SimpleBeanInfo{

  private final static Class beanClass = SignVariant.class;
  
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc = new BeanDescriptor(beanClass);
    desc.setDisplayName("Вариант набора подписей");
    desc.setShortDescription("Вариант набора подписей");
    desc.setHidden(true);
    desc.setValue("ListDescription","Варианты наборов подписей");
    desc.setValue("PropertyOrder", new String[]{"name","anySign"});
    return desc;
  }

  
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // toArray with an array of exactly the right size fills rv in insertion order.
      List list = new ArrayList();
      PropertyDescriptor pd =new PropertyDescriptor("name",beanClass);
      pd.setDisplayName("Наименование");
      pd.setShortDescription("Наименование набора");
      list.add(pd);
      
      pd =new PropertyDescriptor("anySign",beanClass);
      pd.setDisplayName("Любая подпись");
      pd.setShortDescription("Любая подпись");
      list.add(pd);

      PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
      list.toArray(rv);
      return rv;
    } catch (IntrospectionException e) {
      // Any IntrospectionException, such as a missing accessor for "anySign", surfaces as an
      // unchecked Error that keeps only the message.
      throw new Error(e.toString());
    }
  }

  public int getDefaultPropertyIndex() {
    return 0;
  }
  
}
