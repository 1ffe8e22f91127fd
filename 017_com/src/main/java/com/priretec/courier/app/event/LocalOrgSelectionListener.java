package com.priretec.courier.app.event;

import java.util.EventListener;

/**
 * Слушатель выбора локальной организации.
 */
public interface LocalOrgSelectionListener extends EventListener
{
    /**
     * Выбранная локальная организация изменилась.
     * 
     * @see LocalOrgSelectionEvent
     * 
     * @param event событие выбора локальной организации
     */
	public void localOrgSelectionChanged(LocalOrgSelectionEvent event);

}
