/*
 * Describes the rule-title bean for JavaBeans introspection: a hidden bean descriptor and three
 * editable properties (name, description, hotkey) with localized labels, the last bound to a
 * key-stroke editor. The bean class and editor class are loaded by name once and cached in static
 * fields; classForName turns a missing class into an Error instead of a checked exception.
 */
package com.priretec.courier.rule;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class RuleTitleBeanInfo extends SimpleBeanInfo
{
	private static final Class beanClass = ( RuleTitleBeanInfo.ruleTitleClass == null ) ?
		( RuleTitleBeanInfo.ruleTitleClass = classForName( "com.priretec.courier.rule.RuleTitle" ) ) : RuleTitleBeanInfo.ruleTitleClass;
    static Class ruleTitleClass;
    static Class keyStrokeEditorClass;

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor( beanClass );

        desc.setDisplayName( "Операции" );
        desc.setShortDescription( "Операции" );
        // Hidden from generic bean lists even though it still exposes its properties.
        desc.setHidden( true );
        desc.setValue( "ListDescription", "Операции" );
        // The order matches the order in which getPropertyDescriptors adds the descriptors.
        desc.setValue( "PropertyOrder", new String[] { "name", "description", "hotkey" } );

        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            ArrayList list = new ArrayList();
            PropertyDescriptor pd = new PropertyDescriptor( "name", beanClass );

            pd.setDisplayName( "Наименование" );
            pd.setShortDescription( "Наименование операции" );
            list.add( pd );

            pd = new PropertyDescriptor( "description", beanClass );
            pd.setDisplayName( "Описание" );
            pd.setShortDescription( "Описание операции" );
            list.add( pd );

			pd = new PropertyDescriptor( "hotkey", beanClass );
			pd.setDisplayName( "\"Горячая\" клавиша" );
			pd.setShortDescription( "Клавиша или комбинация клавиш для быстрого вызова операции" );
			// The editor class is looked up once and reused on later calls through the static
			// field.
			pd.setPropertyEditorClass( ( keyStrokeEditorClass == null ) ?
				( keyStrokeEditorClass = classForName( "com.priretec.beans.editors.KeyStrokeEditor" ) ) : keyStrokeEditorClass );
			list.add( pd );

            PropertyDescriptor[] rv = new PropertyDescriptor[ list.size() ];
            list.toArray( rv );
            return rv;
        }
        catch( IntrospectionException e )
        {
            // IntrospectionException arises when a named property has no matching accessors on the
            // bean class; it becomes an unchecked Error so callers need no handling.
            throw new Error( e.toString() );
        }
    }

    public int getDefaultPropertyIndex()
    {
        // Index 0 is the "name" descriptor, the first one added.
        return 0;
    }

	static Class classForName(String className)
	{
		try
		{
			return Class.forName( className );
		}
		catch( ClassNotFoundException e )
		{
			throw ( NoClassDefFoundError ) new NoClassDefFoundError().initCause( e );
		}
	}
}
