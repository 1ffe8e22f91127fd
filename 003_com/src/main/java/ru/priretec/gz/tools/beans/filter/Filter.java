package ru.priretec.gz.tools.beans.filter;

import ru.priretec.gz.tools.beans.Bean;

/**
 * Predicate over beans: getName() gives the filter's name, and accept() decides whether a bean
 * passes.
 */
public interface Filter<T extends Bean> {

  /**
   * 
   * Возвращает имя фильтра
   * 
   * @return the name String
   */
  String  getName();

  /**
   * 
   * Фильтры должны реализовать этот интерфейс
   * 
   * @return true или false в зависимости от того,
   *         принимает ли фильтр объект
   */
  boolean accept(T t);
  
}
