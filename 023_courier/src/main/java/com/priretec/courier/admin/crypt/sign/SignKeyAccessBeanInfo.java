/*
 * Describes SignKeyAccess to bean-driven editors as a hidden bean exposing only its key property,
 * which is also the default property.
 */
package com.priretec.courier.admin.crypt.sign;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class SignKeyAccessBeanInfo extends SimpleBeanInfo
{
    private static final Class<SignKeyAccess> beanClass = SignKeyAccess.class;

    public SignKeyAccessBeanInfo() {
	}

	@Override
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor( beanClass );
        desc.setDisplayName( "Доступ к ключам подписи");
        desc.setShortDescription( "Доступ к ключам подписи"  );
        // Marked hidden in the JavaBeans sense of tool-only use; ListDescription and PropertyOrder
        // are custom values read by whatever consumes this descriptor.
        desc.setHidden(true);
        desc.setValue("ListDescription", "Доступные ключи подписи");
        desc.setValue("PropertyOrder", new String[]{"key"});
        return desc;
    }

	@Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            ArrayList<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
            // Throws IntrospectionException, turned into an Error below, if SignKeyAccess lacks
            // accessors for key.
            PropertyDescriptor pd = new PropertyDescriptor("key", beanClass);
            pd.setDisplayName("Доступные ключи подписи");
            pd.setShortDescription("Доступные ключи подписи");
            list.add( pd );
            
            PropertyDescriptor rv[] = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }
        catch(IntrospectionException e)
        {
            throw new Error(e.toString());
        }
    }

	@Override
    public int getDefaultPropertyIndex()
    {
        // Index 0 is key, the only descriptor returned.
        return 0;
    }
}
