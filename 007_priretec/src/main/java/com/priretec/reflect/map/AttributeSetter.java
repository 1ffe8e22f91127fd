/*
 * Builds reflective setters that turn a string value into the argument a one-parameter write
 * method expects and then invoke it on a target. A String value passes through unchanged and a
 * boolean is parsed, while every other parameter type yields null so the caller can skip that
 * property.
 */
package com.priretec.reflect.map;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class AttributeSetter
{
  
  //------------------------------------------------------------------------------------
  // создаёт установщик атрибута
  //------------------------------------------------------------------------------------
  public static IAttributeSetter createAttributeSetter( final Method method,
                                                        Class argType )
  {
    
    /***** строковый атрибут *****/
    if( String.class.equals( argType ) )
    {  
      return
        new IAttributeSetter()
        {
          public void setAttribute( Object target, String value )
            throws InvocationTargetException, IllegalAccessException
          {
            String[] args = { value };
            method.invoke( target, args );
          }
        };
    }
    
    /***** логический атрибут *****/
    if( boolean.class.equals( argType ) )
    {
      return
        new IAttributeSetter()
        {
          public void setAttribute( Object target, String value )
            throws InvocationTargetException, IllegalAccessException
          {
            // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives true
            // while "yes", "1" or null give false.
            Boolean[] args = { Boolean.valueOf ( value ) };
            method.invoke( target, args );
          }
        };
    } 
    
    return null;
  }
  
}
