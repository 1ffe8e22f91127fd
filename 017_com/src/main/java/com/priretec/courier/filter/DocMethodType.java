/*
 * Converts between filter strings and values of a Doc accessor's return class. The constructor
 * normalises the class through getClassForType, string2Object builds values from text, and
 * getObjectClass and getTypeName expose the class and the tag given at construction.
 */
package com.priretec.courier.filter;

import com.priretec.courier.doc.DocFieldType;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Класс описывает тип данных, возвращаемых некоторым методом класса Doc.*/
public class DocMethodType
      extends DocFieldType<Object>
{
  private Class<?> type;
  private String inputType = null;


  public DocMethodType(Class<?> type, String inputType)
  {
    this.type = getClassForType(type);
    this.inputType = inputType;
  }

  private static Class<?> getClassForType(Class<?> type)
  {
    // Primitives become wrappers so string2Object can find a String constructor; a primitive other
    // than boolean, int, float or double maps to String.
    if (!type.isPrimitive()) return type; // не простой тип - возвращаем сам

    // простые типы разложим на их представления
    if      (type == boolean.class) return Boolean.class;
    else if (type == int.class)     return Integer.class;
    else if (type == float.class)   return Float.class;
    else if (type == double.class)  return Double.class;
    else                            return String.class;
  }

  @Override
  public Object string2Object(String value)
      throws Exception
  {
    if (value == null) return null;
    // Dates are parsed with the day.month.two-digit-year pattern rather than through a String
    // constructor.
    if (type == Date.class) return toDate(value); // исключительный случай!!!
    // Every other class needs a declared one-String constructor, e.g. Integer("42") yields 42 and
    // Boolean("true") yields true.
    Constructor<?> c = type.getDeclaredConstructor(String.class);
    Object[] args = new Object[] { value };
    return c.newInstance(args);
  }

  private Date toDate(String value)
      throws Exception
  {
    SimpleDateFormat df = new SimpleDateFormat("dd.MM.yy");
    return df.parse(value);
  }

  @Override
  public String object2String(Object value)
  {
    return (value != null) ? value.toString() : "";
  }

  @Override
  public Class<?> getObjectClass()
  {
    return type;
  }

  @Override
  public String getTypeName()
  {
    return inputType;
  }
}
