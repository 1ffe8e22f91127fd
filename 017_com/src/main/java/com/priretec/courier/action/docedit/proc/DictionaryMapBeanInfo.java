/*
 * Describes DictionaryMap to JavaBeans introspection as a hidden bean whose descriptor carries map
 * metadata: entries labelled by ContentName, String keys and String values under their own labels,
 * and ordered set to true.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Класс BeanInfo для класса таблицы
 */
public class DictionaryMapBeanInfo
   extends SimpleBeanInfo implements IBeanConstants
{
  Class bean;

  String name = "Таблица словарей";

  public DictionaryMapBeanInfo()
  {
    super();
        // The class is resolved by name once and cached in the static dictionaryMapClass.
        bean = dictionaryMapClass == null ?
            ( dictionaryMapClass = loadClass( "com.priretec.courier.action.docedit.proc.DictionaryMap" ))
            : dictionaryMapClass;
  }

  public BeanDescriptor getBeanDescriptor()
  {
      BeanDescriptor bd = new BeanDescriptor(bean);
      bd.setDisplayName( name );
      bd.setShortDescription( name );
      bd.setHidden( true );
      bd.setValue("ListDescription","Таблицы словарей");
      bd.setValue("PropertyOrder",new String[]{"dataName","fields"});
      bd.setValue("ContentName","Пара");
      bd.setValue("KeyName","Поле словаря");
      // stringClass is shared by KeyType and ValueType, so String is looked up at most once.
      bd.setValue("KeyType",stringClass == null ?
        (stringClass = loadClass( "java.lang.String" ))
        : stringClass);
      bd.setValue("ValueName","Поле документа");
      bd.setValue("ValueType",stringClass == null ?
        (stringClass = loadClass( "java.lang.String" ))
        : stringClass);
      bd.setValue("ordered",Boolean.TRUE);
      return bd;
  }

  public PropertyDescriptor[] getPropertyDescriptors()
  {
      // No property descriptors are returned; everything is carried by the bean descriptor's named
      // values.
      PropertyDescriptor[] pds =
      {
      };
      return pds;
  }

  public int getDefaultPropertyIndex()
  {
      return 0;
  }

    static Class dictionaryMapClass;
    static Class stringClass;

    static Class loadClass( String s )
    {
    try
    {
        return Class.forName( s );
    }
    catch( ClassNotFoundException e )
    {
        // Wrapping keeps the ClassNotFoundException as the cause.
        throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }
}
