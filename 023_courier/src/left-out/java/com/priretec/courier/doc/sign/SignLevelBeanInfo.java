/*
 * Hidden JavaBeans descriptor for SignLevel with a single "name" property, which is also the
 * default property and the only entry in "PropertyOrder".
 */
package com.priretec.courier.doc.sign;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class SignLevelBeanInfo extends SimpleBeanInfo{

  private final static Class beanClass = SignLevel.class;
  
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc = new BeanDescriptor(beanClass);
    desc.setDisplayName("Тип подписи");
    desc.setShortDescription("Тип подписи");
    desc.setHidden(true);
    desc.setValue("ListDescription","Типы подписей");
    desc.setValue("PropertyOrder", new String[]{"name"});
    return desc;
  }

  
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      Vector list = new Vector();
      // Throws IntrospectionException when SignLevel lacks getName/setName accessors, and the
      // catch below turns this into an Error.
      PropertyDescriptor pd =new PropertyDescriptor("name",beanClass);
      pd.setDisplayName("Наименование");
      pd.setShortDescription("Наименование набора");
      list.addElement(pd);
      
      // copyInto fills the presized array, which here always holds exactly one descriptor.
      PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
      list.copyInto(rv);
      return rv;
    } catch (IntrospectionException e) {
      throw new Error(e.toString());
    }
  }

  /**
   * Index 0 is the only descriptor, "name".
   */
  public int getDefaultPropertyIndex() {
    return 0;
  }
  
}
