package ru.priretec.courier.oapi.plugin;

import ru.priretec.courier.oapi.plugin.impl.PluginManagerImpl;

/**
 * Менеджер для добавления кодов к компонентам
 */
public abstract class PluginManager {

   private static PluginManager instance = null;

   /**
    * вернуть экземпляр менеджера (создается при первом обращении)
    */
   public static PluginManager getInstance() throws Exception {
      // Built on the first call only; if the constructor throws, instance stays null and the next
      // call tries again.
      if (instance == null) {
         instance = new PluginManagerImpl();
      }
      return instance;
   }

   /**
    * Регистрация компонента
    * @param container контейнер
    * @param contId идентификатор контейнера
    */
   public abstract void registerComponents(Object container, String contId);
}
