package ru.priretec.courier.oapi.view.event;

import java.util.EventListener;

/**
 * Слушатель события "Изменение выбранного каталога"
 */
public interface SystemFolderSelectionListener extends EventListener {

    /**
     * Запустить обработчики события
     *
     * @param evt событие
     */
    public void systemFolderSelectionChanged(SystemFolderSelectionEvent evt);
}
