package ru.priretec.courier.oapi.view.event;

import java.util.EventObject;

/**
 * Событие создания компонента
 */
public class ComponentCreationEvent extends EventObject {

	private static final long serialVersionUID = -8677168763514646905L;

	/**
     * конструктор
     * @param window созданный компонент
     */
    public ComponentCreationEvent(Object window) {

        // The created component becomes the event source; EventObject rejects a null source.
        super(window);
    }
}
