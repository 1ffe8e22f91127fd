/*
 * Describes the CopyField procedure to JavaBeans introspection: the constructor resolves and
 * caches the bean class, getBeanDescriptor hides it and sets its display name and property order,
 * and getPropertyDescriptors exposes source and the destination list.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
 * Класс BeanInfo процедуры копирования поля
 */
public class CopyFieldBeanInfo
    extends SimpleBeanInfo implements IBeanConstants
{
  Class bean;

  String name = "Процедура \"Копирование поля\"";

  public CopyFieldBeanInfo()
  {
    super();
    // Resolved by name once into the static copyFieldClass; later instances reuse the cached
    // Class.
    bean = copyFieldClass == null ?
        (copyFieldClass = loadClass( "com.priretec.courier.action.docedit.proc.CopyField" ))
        : copyFieldClass;
  }

  public BeanDescriptor getBeanDescriptor()
  {
    BeanDescriptor bd = new BeanDescriptor( bean );
    bd.setDisplayName( name );
    bd.setShortDescription( name );
    bd.setHidden( true );
    bd.setValue( "ListDescription", "Процедуры" );
    bd.setValue( "PropertyOrder", new String[]
                 {
                 "source", "destination"
    } );
    return bd;
  }

  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
      Vector list = new Vector();
      PropertyDescriptor pd;

      pd = new PropertyDescriptor( "source", bean );
      pd.setDisplayName( "Исходное поле документа" );
      list.addElement( pd );

      pd = new PropertyDescriptor( "destination", bean );
      pd.setDisplayName( "Список полей назначения документа" );
      // ContentName, ContentType and ordered are extra named attributes on the destination
      // descriptor, describing its entries as String items labelled by ContentName, with ordered
      // set to false.
      pd.setValue( "ContentName", "Поле назначения" );
      pd.setValue( "ContentType", stringClass == null ?
                   (stringClass = loadClass( "java.lang.String" )) :
                   stringClass );
      pd.setValue( "ordered", Boolean.FALSE );
      list.addElement( pd );

      PropertyDescriptor[] rv = new PropertyDescriptor[ list.size() ];
      list.copyInto( rv );
      return rv;
    }
    catch( IntrospectionException e )
    {
      // An IntrospectionException, thrown when a named property has no matching accessor on the
      // bean class, becomes an unchecked Error.
      throw new Error( e.toString() );
    }
  }

  public int getDefaultPropertyIndex()
  {
    return 0;
  }

  static Class copyFieldClass;
  static Class stringClass;
  static Class loadClass( String s )
  {
    try
    {
      return Class.forName( s );
    }
    catch( ClassNotFoundException e )
    {
      // The ClassNotFoundException is kept as the cause of the NoClassDefFoundError.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
