/*
 * Describes CryptoKeyAccess to JavaBeans introspection as a hidden bean with a single "key"
 * property. That property is also named in PropertyOrder and returned as the default property.
 */
package com.priretec.courier.admin.crypt.crypto;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class CryptoKeyAccessBeanInfo extends SimpleBeanInfo
{
    private static final Class<CryptoKeyAccess> beanClass = CryptoKeyAccess.class;

    @Override
    public BeanDescriptor getBeanDescriptor() 
    {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Доступ к ключам подписи");  
        desc.setShortDescription("Доступ к ключам шифрования");
        desc.setHidden(true);
        // "ListDescription" and "PropertyOrder" are custom attribute names, not standard
        // descriptor keys, so whatever reads them must use exactly these strings.
        desc.setValue( "ListDescription",  "Доступные ключи шифрования" );
        desc.setValue("PropertyOrder", new String[] { "key" });
        return desc;
    }  

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() 
    {
        try
        {
            ArrayList<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
            
            // Throws IntrospectionException unless CryptoKeyAccess exposes readable and writable
            // "key" accessors.
            PropertyDescriptor pd = new PropertyDescriptor("key", beanClass);
            pd.setDisplayName("Доступные ключи шифрования");
            pd.setShortDescription("Доступные ключи шифрования");
            list.add(pd);
            
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }  
        catch (IntrospectionException e)
        {
            // Wrapping in Error makes a renamed or missing accessor fail loudly at the first
            // introspection, not as an empty property sheet.
            throw new Error(e.toString());
        }  
    }

    @Override
    public int getDefaultPropertyIndex()
    {
        // Index 0 is the "key" descriptor, the only entry in the array built above.
        return 0;
    }
}
