package com.priretec.courier.filter.access;

/**
 *   Фабрика для эквайеров для работы с документами.
 */          
public interface IDocAccessorFactory {
  
  /**
   * true requests access by document field, false by getter method.
   */
  IDocAccessor createDocAccessor(boolean byField);

}
