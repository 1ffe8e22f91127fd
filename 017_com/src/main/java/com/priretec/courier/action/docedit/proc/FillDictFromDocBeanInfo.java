/*
 * Describes FillDictFromDoc to a bean property editor. The descriptor is hidden, lists its two
 * properties in a fixed order, and marks fields as an unordered map from String keys (dictionary
 * field) to String values (document field). The Class objects are loaded by name once and cached
 * in static fields.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class FillDictFromDocBeanInfo extends SimpleBeanInfo implements IBeanConstants {
  /**
   * Runs for each BeanInfo instance, but the static field means Class.forName is called only on
   * first use.
   */
  Class bean = (fillDictFromDocClass == null)
      ? fillDictFromDocClass = loadClass("com.priretec.courier.action.docedit.proc.FillDictFromDoc")
      : fillDictFromDocClass;
  String name = "Процедура \"Заполнение справочника\"";
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc = new BeanDescriptor(bean);
    desc.setDisplayName(name);
    desc.setShortDescription(name);
    desc.setHidden(true);
    desc.setValue("ListDescription", "Процедуры");
    desc.setValue("PropertyOrder", new String[] {
      "dataName"
      , "fields"
    });
    return desc;
  }
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      Vector list = new Vector();
      PropertyDescriptor pd;
      pd = new PropertyDescriptor("dataName", bean);
      pd.setDisplayName("Наименование справочника");
      list.addElement(pd);
      pd = new PropertyDescriptor("fields", bean);
      pd.setDisplayName("Соответствие полей");
      pd.setValue("ContentName", "Пара");
      pd.setValue("KeyName", "Поле словаря");
      pd.setValue("KeyType", stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass);
      pd.setValue("ValueName", "Поле документа");
      pd.setValue("ValueType", stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass);
      pd.setValue("ordered", Boolean.FALSE);
      list.addElement(pd);
      PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
      list.copyInto(rv);
      return rv;
    }
    catch (IntrospectionException e) {
      // Если мы получим здесь ошибку то это весьма странно
      throw new Error(e.toString());
    }
  }
  /**
   * Index 0 is dataName, the first descriptor built below.
   */
  public int getDefaultPropertyIndex() {
    return 0;
  }
  static Class fillDictFromDocClass;
  static Class stringClass;

  static Class loadClass(String className) {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        // A missing class becomes an unchecked NoClassDefFoundError with the original exception as
        // its cause.
        throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
      }
    } catch(Throwable t) {
      throw rethrow(t);
    }
  }

  /** Throw an undeclared checked exception. */

  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    // The cast to T is erased, so the Throwable is thrown as is, without wrapping. The
    // RuntimeException return type lets loadClass write throw rethrow(t).
    throw (T) t;
  }

}
