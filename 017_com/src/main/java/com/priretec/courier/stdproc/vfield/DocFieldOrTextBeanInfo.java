/*
 * Describes DocFieldOrText to JavaBeans tools. It pairs the class with the
 * DocFieldOrTextBeanCustomizer class, marks it hidden, files it under the Russian heading for
 * resources and exposes no properties. Both classes are loaded by name and cached in static
 * fields.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class DocFieldOrTextBeanInfo extends SimpleBeanInfo
    implements IBeanConstants {

  public DocFieldOrTextBeanInfo() {
    // The constructor sets bean because this class declares its own field rather than inheriting
    // one.
    bean = cachedDocFieldOrTextClass == null ? (cachedDocFieldOrTextClass =
        loadClass("com.priretec.courier.stdproc.vfield.DocFieldOrText")) :
        cachedDocFieldOrTextClass;
  }

  public BeanDescriptor getBeanDescriptor() {
    // Passing a customizer class makes bean tools edit the object through that customizer rather
    // than through a property sheet. The customizer class is loaded lazily on the first call.
    BeanDescriptor desc = new BeanDescriptor(bean,
                                             cachedDocFieldOrTextCustomizerClass ==
                                             null
                                             ? (cachedDocFieldOrTextCustomizerClass =
                                                loadClass(
        "com.priretec.courier.stdproc.vfield.DocFieldOrTextBeanCustomizer"
        )) : cachedDocFieldOrTextCustomizerClass);
    desc.setDisplayName("Ресурс");
    desc.setShortDescription(
        "Ресурс (либо поле документа, либо текст)");
    // Hidden keeps the descriptor out of general bean lists.
    desc.setHidden(true);
    desc.setValue("ListDescription", "Ресурсы");
    return desc;
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    // The empty array declares no properties, so editing goes entirely through the customizer.
    return new PropertyDescriptor[] {};
  }

  public int getDefaultPropertyIndex() {
    return 0;
  }

  Class bean;
  static Class cachedDocFieldOrTextClass;
  static Class cachedDocFieldOrTextCustomizerClass;

  /**
   * A missing class, including a missing customizer, becomes NoClassDefFoundError with its cause
   * kept.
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
