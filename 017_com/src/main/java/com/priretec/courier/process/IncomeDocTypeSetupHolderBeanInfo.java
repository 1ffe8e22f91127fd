/*
 * Describes the processing-settings holder to JavaBeans introspection, so tools can show it under
 * Russian display names. The bean descriptor sets the list caption and a property order, and
 * getPropertyDescriptors builds descriptors for five properties: the document type plus four
 * boolean flags. The holder's other flags and its time table are not exposed here.
 */
package com.priretec.courier.process;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

/**
 * BeanInfo для параметров обработки входящих документов
 *
 */
public class IncomeDocTypeSetupHolderBeanInfo extends SimpleBeanInfo {

    private static final Class beanClass = IncomeDocTypeSetupHolder.class;

  public IncomeDocTypeSetupHolderBeanInfo() {
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc = new BeanDescriptor(beanClass);
    desc.setDisplayName("Параметры обработки"); //NOI18N
    desc.setShortDescription("Параметры обработки входящих документов"); // НЕ NOI18N
    desc.setValue("ListDescription", "Параметры обработки входящих документов");
    // The order names the same five properties, in the same sequence, in which
    // getPropertyDescriptors adds them.
    desc.setValue("PropertyOrder", new String[] {"type", "returnBad", "process", "archive", "acceptRepeated"});
    return desc;
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      ArrayList list = new ArrayList();
      PropertyDescriptor pd;

      // A null write method makes type read-only, while the two-argument form below looks up
      // isX/setX accessors, which the holder declares for each flag.
      pd = new PropertyDescriptor("type", beanClass, "getType", null);
      pd.setDisplayName("Тип документа"); //NOI18N
      pd.setShortDescription("Тип документа"); // НЕ NOI18N
      list.add(pd);

      pd = new PropertyDescriptor("returnBad", beanClass);
      pd.setDisplayName("Возвращать ошибочные"); //NOI18N
      pd.setShortDescription("Возвращать ошибочные документы"); // НЕ NOI18N
      list.add(pd);

      pd = new PropertyDescriptor("process", beanClass);
      pd.setDisplayName("Обрабатывать"); //NOI18N
      pd.setShortDescription("Обрабатывать"); // НЕ NOI18N
      list.add(pd);

      pd = new PropertyDescriptor("archive", beanClass);
      pd.setDisplayName("Архивировать"); //NOI18N
      pd.setShortDescription("Архивировать"); // НЕ NOI18N
      list.add(pd);

      pd = new PropertyDescriptor("acceptRepeated", beanClass);
      pd.setDisplayName("Принимать повторные"); //NOI18N
      pd.setShortDescription("Принимать повторные документы"); // НЕ NOI18N
      list.add(pd);

      PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
      list.toArray(rv);

      return rv;
    } catch (IntrospectionException e) {
      // An IntrospectionException means an accessor name no longer matches the holder, so it is
      // raised as an Error instead of returning a partial list.
      throw new Error (e.toString());
    }
  }

  public int getDefaultPropertyIndex() {
    // Index 0 selects the type descriptor, because it is added first.
    return 0;
  }

}
