package ru.priretec.courier.oapi.view;

import ru.priretec.courier.oapi.view.event.ComponentCreationListener;
import ru.priretec.courier.oapi.view.impl.KernelOAPIImpl;

/**
 * Базовый класс пользовательского интерфейса
 */
public abstract class KernelOAPI {

    private static KernelOAPI instance = null;

    /**
     * вернуть экземпляр (создается при первом обращении)
     */
    public static KernelOAPI getInstance() throws Exception {

        // Created on the first call only; if the constructor throws, the exception reaches the
        // caller and instance stays null, so a later call retries.
        if (instance == null) {
            instance = new KernelOAPIImpl();
        }
        return instance;
    }

    /**
     * Подключить слушатель создания компонентов
     */
    public abstract void addComponentCreationListener(ComponentCreationListener l);
    
    /**
     * Отключить слушатель создания компонентов
     */
    public abstract void removeComponentCreationListener(ComponentCreationListener l);
}
