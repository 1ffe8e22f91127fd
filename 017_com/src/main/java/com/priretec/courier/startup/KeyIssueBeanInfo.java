/*
 * Describes the KeyIssue bean to Java bean tools: a display name, and two properties, keyName and
 * message, each with a label and a tooltip.
 */
package com.priretec.courier.startup;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

/** BeanInfo for KeyIssue */
public class KeyIssueBeanInfo
    extends SimpleBeanInfo
{
    private static final Class beanClass = KeyIssue.class;

    /** get info on bean as a whole */
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor( beanClass );
        desc.setDisplayName( "Предупреждение" );
        desc.setShortDescription( "Предупреждение" );
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            ArrayList list = new ArrayList();
            // PropertyDescriptor looks up the property's standard getter and setter on KeyIssue.
            // If none exists, it throws IntrospectionException, which is turned into an Error
            // below.
            PropertyDescriptor pd = new PropertyDescriptor( "keyName", beanClass);
            pd.setDisplayName( "Ключ" );
            pd.setShortDescription( "Наименование ключа" );
            list.add( pd );
            pd = new PropertyDescriptor( "message", beanClass  );
            pd.setDisplayName( "Сообщение" );
            pd.setShortDescription( "Сообщение" );
            list.add( pd );

            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray( rv );
            return rv;
        }
        catch ( IntrospectionException e ) { throw new Error( e.toString() ); }
    }

    /** practically meaningless, return zero */
    public int getDefaultPropertyIndex() { return (0); }
}
