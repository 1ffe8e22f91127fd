/*
 * Supplies JavaBeans introspection metadata for FileAccessContext: a bean descriptor that gives it
 * a display name, and exactly one exposed property, exchangePoint, which is also the default
 * property.
 */
package com.priretec.courier.si.transport.file;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class FileAccessContextBeanInfo extends SimpleBeanInfo{
  private static final Class beanClass = FileAccessContext.class;

  public BeanDescriptor getBeanDescriptor(){
    BeanDescriptor desc = new BeanDescriptor(beanClass);
    desc.setDisplayName("Обмен файлами");
    desc.setShortDescription("Обмен файлами");
    return desc;
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    // Each PropertyDescriptor looks up the getter and setter for its name on beanClass; if none
    // match, the checked IntrospectionException becomes an Error, so a renamed property fails at
    // introspection.
    try {
      // Свойство exchangePoint
      PropertyDescriptor point = new PropertyDescriptor("exchangePoint",beanClass);
      point.setDisplayName("Каталог обмена");
      point.setShortDescription("Базовый каталог обмена");

      PropertyDescriptor[] rv={point};

      return rv;
    } catch (IntrospectionException e) {throw new Error(e.toString());}
  }

  @Override
  public int getDefaultPropertyIndex() {
    // Index 0 is exchangePoint, the only element of the returned array.
    return 0;
  }
}
