/*
 * Describes ExchangeAgreement to JavaBeans introspection for property editors. It supplies a
 * hidden bean descriptor with Russian display texts plus custom ListDescription and PropertyOrder
 * values. It also supplies one property descriptor for each of the seven agreement fields, each
 * with a display name and a short description. getPropertyDescriptors builds a new list and array
 * on each call.
 */
package com.priretec.courier.format;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class ExchangeAgreementBeanInfo extends SimpleBeanInfo
{
    private static final Class beanClass = ExchangeAgreement.class;

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Форматы файлов");
        desc.setShortDescription("Соглашение о форматах файлов");
        // Hidden marks the bean as meant for tools rather than for direct display to users.
        desc.setHidden(true);
        desc.setValue("ListDescription", "Соглашения о форматах файлов");
        // The order here matches the order in which getPropertyDescriptors adds the descriptors,
        // from systemName through cryptoAlgorithm.
        desc.setValue("PropertyOrder", new String[] {"systemName", "name",
                                                    "fileFormat", "signFormat", "signAlgorithm",
                                                    "cryptoFormat", "cryptoAlgorithm"});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            ArrayList list = new ArrayList();
            PropertyDescriptor pd;
            
            pd = new PropertyDescriptor("systemName", beanClass);
            pd.setDisplayName("Системное имя");
            pd.setShortDescription("Системное имя соглашения");
            // Only systemName carries the CreationOnly value; the other six properties have none.
            pd.setValue("CreationOnly", Boolean.TRUE);
            list.add(pd);
            
            pd = new PropertyDescriptor("name", beanClass);
            pd.setDisplayName("Наименование");
            pd.setShortDescription("Наименование соглашения");
            list.add(pd);
            
            pd = new PropertyDescriptor("fileFormat", beanClass);
            pd.setDisplayName("Формат обмена");
            pd.setShortDescription("Формат файлов обмена");
            list.add(pd);
            
            pd = new PropertyDescriptor("signFormat", beanClass);
            pd.setDisplayName("Формат подписей");
            pd.setShortDescription("Формат подписываемой информации документа");
            list.add(pd);
            
            pd = new PropertyDescriptor("signAlgorithm", beanClass);
            pd.setDisplayName("Алгоритм подписи");
            pd.setShortDescription("Алгоритм подписи");
            list.add(pd);
            
            pd = new PropertyDescriptor("cryptoFormat", beanClass);
            pd.setDisplayName("Формат шифрования");
            pd.setShortDescription("Формат шифрованых файлов");
            list.add(pd);
            
            pd = new PropertyDescriptor("cryptoAlgorithm", beanClass);
            pd.setDisplayName("Алгоритм шифрования");
            pd.setShortDescription("Алгоритм шифрования файлов");
            list.add(pd);

            // Copied into a typed array of exactly seven entries, in the order added above.
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }
        catch(IntrospectionException ex)
        {
            // A descriptor built from a name and class throws IntrospectionException when the bean
            // lacks the standard getter or setter for that name. That exception is rethrown as an
            // unchecked Error carrying its text.
            throw new Error(ex.toString());
        }
    }

    public int getDefaultPropertyIndex()
    {
        // Index 0 is systemName, the first descriptor added.
        return 0;
    }
}
