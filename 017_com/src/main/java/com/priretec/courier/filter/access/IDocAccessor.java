package com.priretec.courier.filter.access;

import com.priretec.courier.filter.ENotCompare;

/**
 *   Интерфейс для эквайеров для работы с документами.
 */          
public interface IDocAccessor {
  
  /**
   * Получение значения поля из документа.
   * @param document - исходный документ.
   * @param field - путь поля.
   * @return - значение поля.
   */
  Object getValue(Object document, String field) throws ENotCompare;
  
  /**
   * Получение класса значения поля.
   * @param document - исходный документ.
   * @param field - путь поля.
   * @return - класс значения поля.
   */
  Class getReturnType(Object document, String field) throws ENotCompare;

}
