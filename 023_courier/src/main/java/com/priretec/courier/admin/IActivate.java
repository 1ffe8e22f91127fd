package com.priretec.courier.admin;

/**
 * Интерфейс для активации/деактивации объекта
 */

public interface IActivate {

  /**
   * Установка состояния активности панели
   * @param isActive boolean - активный
   */
  public void activate(boolean isActive);

}
