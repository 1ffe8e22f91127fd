/*
 * Reuses CurrentDateBeanInfo for CurrentDateTime by swapping in the class and the display name. It
 * overrides the property list only so that dateFormat gets a label that mentions time. The bean
 * descriptor, property order and default index are inherited unchanged.
 */
package com.priretec.courier.stdproc.vfield;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.Vector;

public class CurrentDateTimeBeanInfo extends CurrentDateBeanInfo {

  public CurrentDateTimeBeanInfo() {
    // The inherited field initializer has already loaded CurrentDate. This constructor then
    // replaces bean so that the inherited getBeanDescriptor and the descriptors below describe
    // CurrentDateTime.
    bean = cachedCurrentDateTimeClass == null ? (cachedCurrentDateTimeClass = loadClass("com.priretec.courier.stdproc.vfield.CurrentDateTime")) :
        cachedCurrentDateTimeClass;
    name = "Процедура \"Текущая дата и время\"";
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      Vector list = new Vector();
      PropertyDescriptor pd;

      // CurrentDateTime inherits getDateFormat and setDateFormat, so introspection finds the
      // property on the subclass.
      pd = new PropertyDescriptor("dateFormat", bean);
      pd.setDisplayName("Формат даты и времени");
      list.addElement(pd);

      PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
      list.copyInto(rv);
      return rv;
    }
    catch (IntrospectionException e) {
      throw new Error(e.toString());
    }
  }

  static Class cachedCurrentDateTimeClass;

  /**
   * This static method hides the parent's method of the same name and behaves the same way.
   */
  static Class loadClass(java.lang.String s) {
    try {
      return java.lang.Class.forName(s);
    }
    catch (java.lang.ClassNotFoundException _ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(_ex);
    }
  }
}
