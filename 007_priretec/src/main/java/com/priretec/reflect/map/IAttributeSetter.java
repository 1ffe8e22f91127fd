/*
 * Contract for applying one string value to a bean property by reflection.
 */
package com.priretec.reflect.map;

import java.lang.reflect.InvocationTargetException;

interface IAttributeSetter
{
  void setAttribute( Object bean, String value )
    throws InvocationTargetException, IllegalAccessException, Exception;
}
