/*
 * Lazily created singleton that returns one of two shared accessors, field-based or method-based,
 * according to its flag.
 */
package com.priretec.courier.filter.access;

/**
 *   Фабрика для эквайеров для работы с документами.
 */          
public class DocAccessorFactory implements IDocAccessorFactory {
  
  final static FieldAccessor FIELD_ACCESSOR = new FieldAccessor();
  final static MethodAccessor METHOD_ACCESSOR = new MethodAccessor();
  
  static DocAccessorFactory instance;
  
  public static DocAccessorFactory getInstance() {
    if (instance == null) {
      instance = new DocAccessorFactory();
    } 
    return instance;
  } 
  
  private DocAccessorFactory() {}

  /**
   * true gives the static FieldAccessor and false the MethodAccessor, which ValueComparator uses.
   * Every caller gets the same instances.
   */
  public IDocAccessor createDocAccessor(boolean isFieldAccessor) {
    IDocAccessor result;
    if (isFieldAccessor) {
      result = FIELD_ACCESSOR; 
    } else {
      result = METHOD_ACCESSOR;
    }
    return result;
  }



}
