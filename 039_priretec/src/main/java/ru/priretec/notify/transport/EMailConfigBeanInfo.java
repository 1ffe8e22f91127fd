/*
 * Describes EMailConfig to JavaBeans introspection, which finds this class by its name. Property
 * editors therefore see exactly four properties, user, from, host and debug, with Russian display
 * names and a fixed order.
 */
package ru.priretec.notify.transport;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

public class EMailConfigBeanInfo extends SimpleBeanInfo {

  private static final Class<EMailConfig> beanClass = EMailConfig.class;

  @Override
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc = new BeanDescriptor(beanClass);
    desc.setDisplayName("Настройки JavaMail");
    desc.setShortDescription("Настройки JavaMail");
    // PropertyOrder is a custom attribute listing the same names as getPropertyDescriptors; keep
    // both lists in step when adding a property.
    desc.setValue("PropertyOrder", new String[] { "user", "from", "host", "debug" });
    return desc;
  }

  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
      // Each descriptor needs a matching public getter and setter on EMailConfig; a missing or
      // misnamed one throws IntrospectionException, rethrown below as an Error.
      PropertyDescriptor pd = new PropertyDescriptor("user", beanClass);
      pd.setDisplayName("Имя учётной записи");
      pd.setShortDescription("Имя учётной записи пользователя");
      list.add(pd);
      pd = new PropertyDescriptor("from", beanClass);
      pd.setDisplayName("Обратный адрес");
      pd.setShortDescription("Обратный адрес отправителя");
      list.add(pd);
      pd = new PropertyDescriptor("host", beanClass);
      pd.setDisplayName("Сервер");
      pd.setShortDescription("Имя сервера");
      list.add(pd);
      pd = new PropertyDescriptor("debug", beanClass);
      pd.setDisplayName("Режим отладки");
      pd.setShortDescription("Включение режима отладки");
      list.add(pd);

      PropertyDescriptor rv[] = new PropertyDescriptor[list.size()];
      list.toArray(rv);
      return rv;
    } catch (IntrospectionException e) {
      throw new Error(e.toString());
    }
  }

  @Override
  public int getDefaultPropertyIndex() {
    // Index 0 is "user", the first descriptor added.
    return 0;
  }

}
