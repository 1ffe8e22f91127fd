package ru.priretec.courier.oapi.plugin;

/**
 * Интерфейс инициализации пользовательского модуля
 */
public interface IPlugin {

   /**
    * Метод инициализации пользовательского модуля
    * @param container объект
    */
   public void init(Object container);
}
