/*
 * Describes CertificateInfo to bean-driven editors as a hidden bean with three properties shown in
 * the order level, key, blocked, where key is drawn by CertificateInfoKeyPropertyEditor instead of
 * a default editor.
 */
package com.priretec.courier.admin.crypt.sign;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

public class CertificateInfoBeanInfo extends SimpleBeanInfo
{
    private static final Class<?> beanClass = CertificateInfo.class;

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor( beanClass );
        desc.setDisplayName( "Ключ подписи" );
        desc.setShortDescription( "Ключ подписи" );
        desc.setHidden(true);
        desc.setValue("ListDescription", "Ключи подписи");
        // Custom descriptor entry naming the display order; the strings must match the property
        // names created below.
        desc.setValue( "PropertyOrder", new String[]{"level", "key", "blocked"} );
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
            PropertyDescriptor pd = new PropertyDescriptor("level", beanClass);
            pd.setDisplayName("Тип ключа подписи");
            pd.setShortDescription("Тип ключа подписи");
            list.add(pd);
            pd = new PropertyDescriptor("key", beanClass);
            // The key property carries an empty name and tooltip; its content is drawn entirely by
            // the custom editor.
            pd.setDisplayName("");
            pd.setShortDescription("");
            pd.setPropertyEditorClass( CertificateInfoKeyPropertyEditor.class );
            list.add(pd);
            pd = new PropertyDescriptor("blocked", beanClass);
            pd.setDisplayName("Блокирован");
            pd.setShortDescription("Не использовать для подписи");
            list.add(pd);
            PropertyDescriptor rv[] = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }
        catch(IntrospectionException e)
        {
            // A misspelt property name or a missing accessor surfaces here as an unchecked Error
            // rather than a checked exception.
            throw new Error(e.toString());
        }
    }

    /**
     * Index 0 is the level property, the first descriptor added above.
     */
    public int getDefaultPropertyIndex()
    {
        return 0;
    }
}
