/*
 * Describes routing rules to JavaBeans introspection: a bean descriptor with localized labels and
 * a property order, plus descriptors for the title, folders, document type, states and
 * description. Subclasses can reuse it for another bean class through setBeanClass and
 * getOrderFields. The bean class is loaded by name and cached in a static field shared by all
 * instances.
 */
package com.priretec.courier.rule;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

	/**
	 * Дескриптор бина для маршрутных операций над документами.
	 */
public class RuleTypeBeanInfo extends SimpleBeanInfo
{
	/**
	 * An instance initializer, so it runs at construction, after the static field is set up; once
	 * one instance has loaded the class, later instances reuse the cached value.
	 */
	private Class beanClass = ( ruleTypeClass == null ) ?
		( ruleTypeClass = classForName( "com.priretec.courier.rule.RuleType" ) ) : ruleTypeClass;
	static Class ruleTypeClass;

	/**
	 * Дескриптор бина.
	 */
	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor( beanClass );

		desc.setDisplayName( "Операции с документами" );
		desc.setShortDescription( "Операции с документами" );
		desc.setValue( "ListDescription", "Операции с документами" );
		desc.setValue( "PropertyOrder", getOrderFields() );

		return desc;
	}

	/**
	 * Создание списка дескрипторов свойств.
	 * @return PropertyDescriptor[]
	 */
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			List list = new ArrayList();
			PropertyDescriptor title = new PropertyDescriptor( "title", beanClass );
			title.setDisplayName( "Операция" );
			title.setShortDescription( "Операция" );
			// The title carries the extra attribute "CreationOnly" set to true, which the other
			// properties lack.
			title.setValue( "CreationOnly", Boolean.TRUE );
			list.add( title );

			PropertyDescriptor pd = new PropertyDescriptor( "folderBefore", beanClass );
			pd.setDisplayName( "Исходная папка" );
			pd.setShortDescription( "Исходная папка" );
			list.add( pd );

			pd = new PropertyDescriptor( "folderAfter", beanClass );
			pd.setDisplayName( "Папка назначения" );
			pd.setShortDescription( "Папка назначения" );
			list.add( pd );

			pd = new PropertyDescriptor( "docType", beanClass );
			pd.setDisplayName( "Тип документа" );
			pd.setShortDescription( "Тип документа" );
			list.add( pd );

			pd = new PropertyDescriptor( "stateBefore", beanClass );
			pd.setDisplayName( "Начальный статус документа" );
			pd.setShortDescription( "Начальный статус документа" );
			list.add( pd );

			pd = new PropertyDescriptor( "stateAfter", beanClass );
			pd.setDisplayName( "Назначаемый статус" );
			pd.setShortDescription( "Назначаемый статус" );
			list.add( pd );

			pd = new PropertyDescriptor( "description", beanClass );
			pd.setDisplayName( "Описание" );
			pd.setShortDescription( "Описание операции" );
			list.add( pd );


			// Every name added above must have accessors on beanClass, or the constructor throws
			// IntrospectionException.
			PropertyDescriptor[] rv = new PropertyDescriptor[ list.size() ];
			list.toArray( rv );
			return rv;
		}
		catch( IntrospectionException e )
		{
			// Turned into an unchecked Error so callers need no checked handling.
			throw new Error( e.toString() );
		}
	}

	/**
	 * Номер дескриптора свойтва, используемого по умолчанию.
	 * @return int
	 */
	public int getDefaultPropertyIndex()
	{
		// Index 0 is the "title" descriptor.
		return 0;
	}

	/**
	 * A subclass must call this before descriptors are requested, since both descriptor methods
	 * read beanClass.
	 */
	protected void setBeanClass( Class cls )
	{
		beanClass = cls;
	}

	/**
	 * Lists the same names in the same order as getPropertyDescriptors adds them.
	 */
	protected String[] getOrderFields()
	{
		return new String[] { "title", "folderBefore", "folderAfter", "docType", "stateBefore", "stateAfter", "description" };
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
