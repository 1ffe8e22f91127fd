/*
 * Supplies JavaBeans metadata for ExpenseData: a hidden bean descriptor with display names and
 * extra keys, and one hidden "childs" property that Introspector reports in place of automatic
 * discovery.
 */
package com.priretec.courier.ext.okdp.expense;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ExpenseDataBeanInfo extends SimpleBeanInfo {
 
  private final static Class<?>  beanClass = ExpenseData.class;

  @Override
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc = new BeanDescriptor(beanClass);
    desc.setDisplayName("Статья затрат");
    desc.setShortDescription("Статья затрат");
    desc.setHidden(true);
    desc.setValue("ListDescription", "Статьи затрат");
    desc.setValue("PropertyOrder", new String[]{"childs"});
    return desc;
  }

  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // Needs the getChilds and setChilds accessors; if they are missing, the exception becomes an
      // Error.
      PropertyDescriptor childs = new PropertyDescriptor("childs", beanClass);
      childs.setHidden(true);
      return new PropertyDescriptor[]{childs};
    } catch (IntrospectionException e) {
      throw new Error(e.toString());
    }
  }

  @Override
  public int getDefaultPropertyIndex() {
    // Index 0 is "childs", the only descriptor returned.
    return 0;
  }
}
