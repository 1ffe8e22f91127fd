package ru.priretec.courier.oapi.view.event;

import java.util.EventListener;

/**
 * Слушатель события создания компонента
 */
public interface ComponentCreationListener extends EventListener {

    /**
     * Обработчик события создания компонента
     * @param event событие создания компонента
     */
    public void componentCreated(ComponentCreationEvent event);
}
