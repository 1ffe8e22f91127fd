/*
 * Describes SignKeyLevel to the JavaBeans introspector as a hidden bean with three properties:
 * key, level and blocked. They are listed in that order both in the custom "PropertyOrder"
 * attribute and in the returned array, and key is the default property.
 */
package com.priretec.courier.doc.sign;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

public class SignKeyLevelBeanInfo extends SimpleBeanInfo{

  private final static Class<?> beanClass = SignKeyLevel.class;
  
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc = new BeanDescriptor(beanClass);
    desc.setDisplayName("Тип ключа подписи");
    desc.setShortDescription("Тип ключа подписи");
    desc.setHidden(true);
    desc.setValue("ListDescription","Типы ключей подписи");
    // The entries here repeat the property names created in getPropertyDescriptors, so a renamed
    // property must change in both places.
    desc.setValue("PropertyOrder", new String[]{"key","level","blocked"});
    return desc;
  }

  
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>(3);
      // Throws IntrospectionException if SignKeyLevel lacks accessors for "key"; the same holds
      // for "level" and "blocked".
      PropertyDescriptor pd =new PropertyDescriptor("key",beanClass);
      pd.setDisplayName("Ключ");
      pd.setShortDescription("Ключ подписи");
      list.add(pd);
      
      pd =new PropertyDescriptor("level",beanClass);
      pd.setDisplayName("Тип подписи");
      pd.setShortDescription("Тип подписи");
      list.add(pd);

      pd =new PropertyDescriptor("blocked",beanClass);
      pd.setDisplayName("Блокирован");
      pd.setShortDescription("Блокирован");
      list.add(pd);

      PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
      list.toArray(rv);
      return rv;
    } catch (IntrospectionException e) {
      // The Error carries only the message text of the exception, not the exception as its cause.
      throw new Error(e.toString());
    }
  }

  public int getDefaultPropertyIndex() {
    // Index 0 is "key", the first element of the returned array.
    return 0;
  }
  
}
