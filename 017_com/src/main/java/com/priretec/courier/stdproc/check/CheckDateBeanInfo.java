/*
 * Supplies JavaBeans metadata for CheckDate: a hidden descriptor with a display name, a list
 * category and a property order, and one property, dateFormat. The bean class is looked up by name
 * on first construction and cached in a static field.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class CheckDateBeanInfo extends SimpleBeanInfo implements IBeanConstants {

    Class bean = checkDateClass == null ?
            (checkDateClass = classForName("com.priretec.courier.stdproc.check.CheckDate")) :
            checkDateClass;

    static Class checkDateClass;

    public BeanDescriptor getBeanDescriptor() {
          BeanDescriptor desc = new BeanDescriptor(bean);
          String name = "Процедура \"Проверка даты\"";
          desc.setDisplayName(name);
          desc.setShortDescription(name);
          desc.setHidden(true);
          desc.setValue("ListDescription","Процедуры");
          // Only dateFormat is exposed; it maps to getDateFormat and setDateFormat, which read the
          // formatter's pattern and replace the formatter.
          desc.setValue("PropertyOrder",new String[]{"dateFormat"});
          return desc;
    }


  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      Vector list = new Vector();
      PropertyDescriptor pd;

      // Throws IntrospectionException if either accessor is missing; the catch below rethrows it
      // as an Error.
      pd = new PropertyDescriptor("dateFormat", bean);
      pd.setDisplayName("Формат даты");
      list.addElement(pd);

      PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
      list.copyInto(rv);
      return rv;
    }
    catch(IntrospectionException e) {
      throw new Error(e.toString());
    }
  }

  /**
   * There is only one property, so index 0 is dateFormat.
   */
  public int getDefaultPropertyIndex() {
            return 0;
          }

  /**
   * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the original as its
   * cause, which lets the field initializer call it.
   */
  static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch(ClassNotFoundException classnotfoundexception)
    {
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
    }
  }

}
