/*
 * Supplies JavaBeans metadata for SignFormat: a hidden bean descriptor with a list label and a
 * PropertyOrder of four properties, and descriptors for those same four, each with a display name
 * and short description.
 */
package com.priretec.courier.format;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class SignFormatBeanInfo extends SimpleBeanInfo
{
private static final Class beanClass=SignFormat.class;

public BeanDescriptor getBeanDescriptor()
{
BeanDescriptor desc=new BeanDescriptor(beanClass);

desc.setDisplayName("Формат подписей");
desc.setShortDescription("Формат подписываемых данных");
desc.setHidden(true);

desc.setValue("ListDescription","Форматы подписей");
// Matches the order in which getPropertyDescriptors adds the four descriptors.
desc.setValue("PropertyOrder",new String[]{"systemName","name","className","legacySupport"});

return desc;
}

public PropertyDescriptor[] getPropertyDescriptors()
{
try
{
ArrayList list=new ArrayList();

PropertyDescriptor pd;

pd=new PropertyDescriptor("systemName",beanClass);
pd.setDisplayName("Системное имя");
pd.setShortDescription("Системное имя формата");
list.add(pd);

pd=new PropertyDescriptor("name",beanClass);
pd.setDisplayName("Наименование");
pd.setShortDescription("Наименование формата");
list.add(pd);

pd=new PropertyDescriptor("className",beanClass);
pd.setDisplayName("Класс");
pd.setShortDescription("Наименование класса");
list.add(pd);

pd=new PropertyDescriptor("legacySupport",beanClass);
pd.setDisplayName("Совместимый");
pd.setShortDescription("Совместимый с Курьер 4.x");
list.add(pd);

PropertyDescriptor[] rv=new PropertyDescriptor[list.size()];
// The array is sized from the list, so it holds exactly four descriptors, systemName first.
list.toArray(rv);

return(rv);

}
catch(IntrospectionException e)
{
// A missing accessor on SignFormat makes PropertyDescriptor throw; that becomes an unchecked
// Error.
throw new Error(e.toString());
}
}

public int getDefaultPropertyIndex()
{
// Index 0 selects systemName.
return(0);
}
}
