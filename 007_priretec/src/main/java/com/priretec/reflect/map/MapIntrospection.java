/*
 * Caches, for each bean class, a table of setters built once through JavaBeans introspection; it
 * then applies string values to named properties of instances and reports their declared types.
 * getIntrospection is the entry point: the first time a class is requested it runs the private
 * constructor, which keeps only write methods taking one String or boolean parameter, and it
 * stores the result in a static map so later calls reuse it. setAttribute and getAttributeType
 * read the two maps the constructor filled in, and they throw when a name is absent.
 */
package com.priretec.reflect.map;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Используемые термины: <br>
 * атрибут "имя" - куда записать <br>
 * атрибут "значение" - что (можно рассматривать как getter)<br>
 * set - устанавливатель атрибута (для одного класса)
 */
public class MapIntrospection
{
  /**
   * Shared cache from class to its MapIntrospection; it is read and written only inside the
   * synchronized getIntrospection.
   */
  private static HashMap introspections = new HashMap();
  
  /** для каких классов хранится информация */
  private Class bean;
    
  /** map аттрибут => установщик аттрибута (IAttributeSetter) */
  private HashMap attributeSetters;
  
  /** хранится тип для каждого аттрибута */
  private HashMap attributeTypes;
  
  
  private MapIntrospection( Class _bean )
  throws Exception
  {
    bean = _bean;
    
    attributeSetters = new HashMap();
    attributeTypes = new HashMap();
    
    BeanInfo beanInfo;
    try
    {
      beanInfo = Introspector.getBeanInfo( bean );
    }
    catch( IntrospectionException ex )
    {
      throw new Exception( "Не удалось получить bean информацию для: " + bean.getName() + 
                           ex.getMessage() );
    }
    PropertyDescriptor[] beanProperty = beanInfo.getPropertyDescriptors();
    
    Class[] typeArgs;
		// A property gets no entry in either map if it has no write method, takes a number of
		// parameters other than one, or has a type other than String or boolean.
		for( int i = 0; i < beanProperty.length; i++ )
    {
      String attributeName = beanProperty[ i ].getName();
      Method method = beanProperty[ i ].getWriteMethod();
      
      if( method != null )
      {
        typeArgs = method.getParameterTypes();
        if( typeArgs != null && typeArgs.length == 1 )
        {
          IAttributeSetter as = AttributeSetter.createAttributeSetter( method, typeArgs[ 0 ] );
          if( as != null )
          {
            /***** установщик аттрибута создан *****/
            attributeTypes.put( attributeName, typeArgs[ 0 ] );
            attributeSetters.put( attributeName, as );
          }
        }
      }
  	}
  }
  
  
  /**
   * Synchronized so that two threads asking for the same class at once do not both build and store
   * an introspection.
   */
  public synchronized static MapIntrospection getIntrospection( java.lang.Class cls )
  throws Exception
  {
    MapIntrospection ti = ( MapIntrospection )introspections.get( cls );
    
    if( ti == null )
    {
      ti = new MapIntrospection( cls );
      introspections.put( cls, ti );
    }
    
    return ti;
  }
  
  
  public void setAttribute( Object target, String attributeName, String value )
  throws Exception
  {
    IAttributeSetter as = ( IAttributeSetter )attributeSetters.get( attributeName );
    if( as == null )
    {
      throw new Exception( "Класс " + target.getClass() + 
                           " не поддерживает установку аттрибута" + "\"" + attributeName 
                           + "\"" );
    }
    
    try
    {
      as.setAttribute( target, value );
    }
    catch( IllegalAccessException ex )
    {
      throw new Exception( ex.getMessage() );
    }
    catch( InvocationTargetException ex )
    {
      // Only the message of the exception thrown by the setter method itself is kept; its type and
      // stack trace are dropped.
      Throwable t = ex.getTargetException();
      throw new Exception( t.getMessage() );
    }
  }
  
  
  public Class getAttributeType( String attributeName )
  throws Exception
  {
    Class attrType = ( Class )attributeTypes.get( attributeName );
    
    if( attrType == null )
    {
      throw new Exception( "Класс " + bean + 
                           "не поддерживает атрибут " + "\"" + attributeName + "\"" );
    }
    
    return attrType;
  }
  
}
