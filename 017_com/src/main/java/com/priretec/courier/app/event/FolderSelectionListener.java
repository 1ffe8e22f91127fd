package com.priretec.courier.app.event;

import java.util.EventListener;

/**
 * Слушатель выбора папки.
 */
public interface FolderSelectionListener extends EventListener
{
    /**
     * Выбранная папка изменилась.
     *
     * @see FolderSelectionEvent
     *
     * @param event событие выбрания папки
     */
    public void folderSelectionChanged(FolderSelectionEvent event);
}
