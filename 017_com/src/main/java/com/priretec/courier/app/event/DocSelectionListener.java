package com.priretec.courier.app.event;

import java.util.EventListener;

/**
 * Слушатель выбора окна *документа (a.k.a. *DocFrame).
 */
public interface DocSelectionListener extends EventListener
{
    /**
     * Выбор *документа изменился.
     *
     * @see DocSelectionEvent
     *
     * @param event событие выбрания *документа
     */
    public void docSelectionChanged(DocSelectionEvent event);
}
