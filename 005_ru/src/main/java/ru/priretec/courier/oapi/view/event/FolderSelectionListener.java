package ru.priretec.courier.oapi.view.event;

import java.util.EventListener;

/**
 * Слушатель события "Изменение выбранного каталога"
 */
public interface FolderSelectionListener extends EventListener {

    /**
     * Запустить обработчики события
     *
     * @param evt событие
     */
    public void folderSelectionChanged(FolderSelectionEvent evt);
}
