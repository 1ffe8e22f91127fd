/*
 * Describes the CalendarDate procedure to JavaBeans introspection: the constructor resolves the
 * bean class once, getBeanDescriptor marks it hidden and supplies a display name and a property
 * order, and getPropertyDescriptors exposes the source and dateFormat properties with display
 * names.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
* Класс BeanInfo процедуры установки календарной даты в поле документа.
 */
public class CalendarDateBeanInfo
   extends SimpleBeanInfo implements IBeanConstants
{
  Class bean;

  String name = "Процедура \"Установить календарную дату\"";

  public CalendarDateBeanInfo()
  {
    super();
        // The class is resolved by name once and cached in the static calendarDateClass, so later
        // instances reuse it; a failed lookup surfaces as NoClassDefFoundError from loadClass.
        bean = calendarDateClass == null ?
            ( calendarDateClass = loadClass( "com.priretec.courier.action.docedit.proc.CalendarDate" ))
            : calendarDateClass;
  }

  public BeanDescriptor getBeanDescriptor()
  {
      BeanDescriptor bd = new BeanDescriptor(bean);
      bd.setDisplayName( name );
      bd.setShortDescription( name );
      bd.setHidden( true );
      bd.setValue("ListDescription","Процедуры");
      // PropertyOrder lists dateFormat before source, while the descriptor array below holds
      // source first.
      bd.setValue("PropertyOrder",new String[]{"dateFormat","source"});
      return bd;
  }

  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
      Vector list = new Vector();
        PropertyDescriptor pd;

        pd = new PropertyDescriptor("source", bean );
        pd.setDisplayName( "Редактируемое поле документа" );
        list.addElement( pd );

        pd = new PropertyDescriptor("dateFormat", bean );
        pd.setDisplayName( "Формат даты" );
        list.addElement( pd );

        PropertyDescriptor[] rv = new PropertyDescriptor[ list.size() ];
        list.copyInto( rv );
        return rv;
    }
    catch( IntrospectionException e )
    {
        // An IntrospectionException, raised when the bean class lacks a matching getter or setter
        // for a named property, is rethrown as an unchecked Error.
        throw new Error( e.toString() );
    }
  }

  public int getDefaultPropertyIndex()
  {
      return 0;
  }

  static Class calendarDateClass;

  static Class loadClass( String s )
  {
    try
    {
      return Class.forName( s );
    }
    catch( ClassNotFoundException e )
    {
        throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }
}
