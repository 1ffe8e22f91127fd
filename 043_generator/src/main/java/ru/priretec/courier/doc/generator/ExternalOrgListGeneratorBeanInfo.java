/*
 * Describes ExternalOrgListGenerator's properties for JavaBeans introspection, giving each one a
 * Russian display name and description and attaching custom editors to the group and key-list
 * properties. getBeanDescriptor adds a "PropertyOrder" value naming the nine properties.
 * getPropertyDescriptors builds the matching descriptors, but in its order signKeyList comes
 * before signLevelList.
 */
package ru.priretec.courier.doc.generator;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.courier.doc.generator.bean.CipherKeyListEditor;
import ru.priretec.courier.doc.generator.bean.SignKeyListEditor;
import ru.priretec.courier.doc.generator.bean.SignLevelListEditor;

/**
 * Описание свойств генератора корреспондентов
 */
public class ExternalOrgListGeneratorBeanInfo extends SimpleBeanInfo
{
	/**
	 * PropertyDescriptor(name, beanClass) looks up the isX/getX and setX accessors by name, so
	 * renaming an accessor in the generator makes construction throw IntrospectionException.
	 */
	private static final Class<ExternalOrgListGenerator> beanClass = ExternalOrgListGenerator.class;

	@Override
	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor( beanClass );
		desc.setDisplayName( "" );
		desc.setShortDescription( "Генератор корреспондентов" );
		// Each entry must match a property name exactly, as written in the descriptors below.
		desc.setValue( "PropertyOrder", new String[] { "count", "systemNamePattern", "namePattern", "exchangeAgreement",
			"abonentGroup", "thickClient", "signLevelList", "signKeyList", "cipherKeyList" } );
		return desc;
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			// Capacity 9 matches the nine descriptors added below.
			List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>( 9 );

			PropertyDescriptor pd = new PropertyDescriptor( "count", beanClass );
			pd.setDisplayName( "Количество" );
			pd.setShortDescription( "Количество корреспондентов" );
			list.add( pd );

			pd = new PropertyDescriptor( "systemNamePattern", beanClass );
			pd.setDisplayName( "Системное имя" );
			pd.setShortDescription( "Шаблон системного имени" );
			list.add( pd );

			pd = new PropertyDescriptor( "namePattern", beanClass );
			pd.setDisplayName( "Имя" );
			pd.setShortDescription( "Шаблон имени" );
			list.add( pd );

			pd = new PropertyDescriptor( "exchangeAgreement", beanClass );
			pd.setDisplayName( "Формат обмена" );
			pd.setShortDescription( "Формат обмена" );
			list.add( pd );

			pd = new PropertyDescriptor( "abonentGroup", beanClass );
			pd.setDisplayName( "Группа корреспондентов" );
			pd.setShortDescription( "Группа корреспондентов" );
			// AbonentGroupEditor is used without an import, so it resolves from this package.
			pd.setPropertyEditorClass( AbonentGroupEditor.class );
			list.add( pd );

			// Boolean property; the introspector finds isThickClient as its read method.
			pd = new PropertyDescriptor( "thickClient", beanClass );
			pd.setDisplayName( "\"Классический\" клиент" );
			pd.setShortDescription( "\"Классический\" клиент" );
			list.add( pd );

			pd = new PropertyDescriptor( "signKeyList", beanClass );
			pd.setDisplayName( "Ключи подписи" );
			pd.setShortDescription( "Список ключей подписи" );
			pd.setPropertyEditorClass( SignKeyListEditor.class );
			list.add( pd );

			pd = new PropertyDescriptor( "signLevelList", beanClass );
			pd.setDisplayName( "Типы ключей подписи" );
			pd.setShortDescription( "Типы ключей подписи" );
			pd.setPropertyEditorClass( SignLevelListEditor.class );
			list.add( pd );

			pd = new PropertyDescriptor( "cipherKeyList", beanClass );
			pd.setDisplayName( "Ключи шифрования" );
			pd.setShortDescription( "Список ключей шифрования" );
			pd.setPropertyEditorClass( CipherKeyListEditor.class );
			list.add( pd );

			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray( rv );
			return rv;
		}
		catch ( IntrospectionException e )
		{
			// getPropertyDescriptors cannot declare checked exceptions, so IntrospectionException
			// is rethrown as an Error that keeps the cause.
			throw new Error( e.toString(), e );
		}
	}

	@Override
	public int getDefaultPropertyIndex()
	{
		// Index 0 is "count", the first descriptor in the array.
		return 0;
	}
}
