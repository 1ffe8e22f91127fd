package com.priretec.courier.filter.access;

import com.priretec.courier.filter.ENotCompare;
import com.priretec.courier.filter.MethodMap;

import java.lang.reflect.Method;

/**
 *   Эквайер для работы с методами (get'ами) документа.
 */          
public class MethodAccessor implements IDocAccessor {

  /** 
   * реализация получения значения для метода из объекта.
   * @param object - исходный объект.
   * @param method - путь доступа метода.
   * @return - значение.
   */
   
  public Object getValue(Object object, String method) throws ENotCompare {

    Object ret = null;
    Class oclass = object.getClass();
    String name = null;
    // The path is split at the first dot. For "a.b.c", getter a is invoked, then "b.c" is resolved
    // on its result. pos must be > 0, so a leading dot leaves the whole string as the name.
    int pos = method.indexOf(".");
    if (pos > 0) {
      name = method.substring(0, pos);
    } else {
      name = method;
    }
    try {
      // Any failure becomes ENotCompare: a missing method, an exception thrown by the getter, or a
      // null object. The original exception is not attached.
      ret = MethodMap.getMethod(oclass, name).invoke(object,(Object[])null);
    }
    catch(Exception ex) {
      throw new ENotCompare("Не определён метод \"" +
        name + "\" в классе: " + oclass.getName());
    }
    if(pos > 0)
      return getValue(ret, method.substring(pos + 1));
    return ret;
  }
  
  
  /** 
   * Реализация метода получения класса возвращаемого значения.
   * @param document - исходный объект.
   * @param methodName - путь доступа метода.
   * @return - class - класс возвращаемого значения. 
   */
  public Class getReturnType(Object document, String methodName) throws ENotCompare {
    Class base = document.getClass();
    return getReturnTypeForClass(base, methodName);
  }
  
  
  
  /** 
   * Реализация метода получения класса возвращаемого значения.
   * @param classToInvoke - исходный класс.
   * @param method - путь доступа метода.
   * @return - class - класс возвращаемого значения. 
   */
  private Class getReturnTypeForClass(Class classToInvoke, String method) throws ENotCompare {
      
    Class valueType = null;
    Method m = null;
    String name = null;
    int pos = method.indexOf(".");
    if (pos > 0) {
      name = method.substring(0, pos);
    } else {
      name = method;
    }
    // Works on declared types only, so no instance is needed past the first level.
    m = MethodMap.getMethod(classToInvoke, name); 
    
    // An unknown name is reported as ENotCompare.
    if (m == null) throw new ENotCompare("Метод: \"" + name + "\" не определён");
    
    valueType = m.getReturnType();
    if (pos > 0) {
      // Continues from the declared return type. If it is, for example, Object, getters of the
      // runtime subclass are not found.
      return getReturnTypeForClass(valueType, method.substring(pos + 1));
    } else {
      return valueType;
    }
    
  }

}
