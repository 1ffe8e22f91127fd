package ru.priretec.courier.oapi.view.event;

import java.util.EventListener;

/**
 * Слушатель события "Изменение выбранного Документа"
 */
public interface DocSelectionListener extends EventListener {

    /**
     * Запустить обработчики события
     *
     * @param evt событие
     */
    public void docSelectionChanged(DocSelectionEvent evt);
}
