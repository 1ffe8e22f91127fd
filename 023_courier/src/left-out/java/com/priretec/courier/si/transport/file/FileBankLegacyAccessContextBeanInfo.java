/*
 * Supplies JavaBeans metadata for FileBankLegacyAccessContext, exposing exactly two properties:
 * the incoming directory and the base outgoing directory. The bean descriptor carries a
 * PropertyOrder hint naming the same two properties, and getPropertyDescriptors builds them in
 * that same order. As a result, the default index 0 resolves to incomeDir.
 */
package com.priretec.courier.si.transport.file;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class FileBankLegacyAccessContextBeanInfo extends SimpleBeanInfo{

  private static final Class beanClass = FileBankLegacyAccessContext.class;

  public BeanDescriptor getBeanDescriptor(){
    BeanDescriptor desc = new BeanDescriptor(beanClass);
    desc.setDisplayName("Обмен файлами");
    desc.setShortDescription("Обмен файлами");
    // PropertyOrder is a custom descriptor attribute, so its names must be kept in step with the
    // descriptors built below.
    desc.setValue("PropertyOrder",new String[]{"incomeDir","outgoneBaseDir"});
    return desc;
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      ArrayList list=new ArrayList();
      PropertyDescriptor pd;

      // Свойство incomeDir
      pd = new PropertyDescriptor("incomeDir",beanClass);
      pd.setDisplayName("Входящие");
      pd.setShortDescription("Каталог входящих документов");
      list.add(pd);

      pd = new PropertyDescriptor("outgoneBaseDir",beanClass);
      pd.setDisplayName("Исходящие");
      pd.setShortDescription("Базовый каталог исходящих документов");
      list.add(pd);

      // Copies the raw list into a PropertyDescriptor array sized to match, which here holds two
      // entries.
      PropertyDescriptor[] rv=new PropertyDescriptor[list.size()];
      list.toArray(rv);
      return rv;
    } catch (IntrospectionException e) {throw new Error(e.toString());}
  }

  @Override
  public int getDefaultPropertyIndex() {
    // 0 selects incomeDir, the first descriptor added.
    return 0;
  }
}
