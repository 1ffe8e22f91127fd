/*
 * Supplies JavaBeans metadata for ExchangeAgreement: a hidden bean descriptor whose PropertyOrder
 * names seven properties, and a descriptor for each of those seven, added in the same order. Only
 * systemName carries the extra CreationOnly attribute; the rest have just display names and short
 * descriptions.
 */
package com.priretec.courier.format;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class ExchangeAgreementBeanInfo extends SimpleBeanInfo
{
/**
 * Shared by both descriptor methods; ExchangeAgreement needs a getter and setter for every
 * property named below, or the descriptor constructors fail.
 */
private static final Class beanClass=ExchangeAgreement.class;

public BeanDescriptor getBeanDescriptor()
{
BeanDescriptor desc=new BeanDescriptor(beanClass);

desc.setDisplayName("Форматы файлов");
desc.setShortDescription("Соглашение о форматах файлов");
desc.setHidden(true);

desc.setValue("ListDescription","Соглашения о форматах файлов");
desc.setValue("PropertyOrder",new String[]{
"systemName",
"name",
"fileFormat",
"signFormat",
"signAlgorithm",
"cryptoFormat",
"cryptoAlgorithm"
});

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
pd.setShortDescription("Системное имя соглашения");

// CreationOnly is a custom key set only on systemName here; its meaning is up to whatever reads
// the descriptor.
pd.setValue("CreationOnly",Boolean.TRUE);

list.add(pd);

pd=new PropertyDescriptor("name",beanClass);
pd.setDisplayName("Наименование");
pd.setShortDescription("Наименование соглашения");
list.add(pd);

pd=new PropertyDescriptor("fileFormat",beanClass);
pd.setDisplayName("Формат обмена");
pd.setShortDescription("Формат файлов обмена");
list.add(pd);

pd=new PropertyDescriptor("signFormat",beanClass);
pd.setDisplayName("Формат подписей");
pd.setShortDescription("Формат подписываемой информации документа");
list.add(pd);

pd=new PropertyDescriptor("signAlgorithm",beanClass);
pd.setDisplayName("Алгоритм подписи");
pd.setShortDescription("Алгоритм подписи");
list.add(pd);

pd=new PropertyDescriptor("cryptoFormat",beanClass);
pd.setDisplayName("Формат шифрования");
pd.setShortDescription("Формат шифрованых файлов");
list.add(pd);

pd=new PropertyDescriptor("cryptoAlgorithm",beanClass);
pd.setDisplayName("Алгоритм шифрования");
pd.setShortDescription("Алгоритм шифрования файлов");
list.add(pd);

PropertyDescriptor[] rv=new PropertyDescriptor[list.size()];
// The array is presized from the list, so toArray fills it in insertion order and index 0 is
// systemName.
list.toArray(rv);

return(rv);

}
catch(IntrospectionException e)
{
// A missing accessor on ExchangeAgreement makes PropertyDescriptor throw; that becomes an
// unchecked Error rather than a partial result.
throw new Error(e.toString());
}
}

public int getDefaultPropertyIndex()
{
// Index 0 selects systemName.
return(0);
}
}
