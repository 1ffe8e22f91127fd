package ru.priretec.courier.oapi.view;

import java.util.Set;

import ru.priretec.courier.oapi.Document;
import ru.priretec.courier.oapi.Folder;
import ru.priretec.courier.oapi.action.OAPIAction;
import ru.priretec.courier.oapi.action.OAPIActionList;
import ru.priretec.courier.oapi.action.OAPIMultiAction;
import ru.priretec.courier.oapi.impl.InternalErrorException;
import ru.priretec.courier.oapi.view.event.DocSelectionListener;
import ru.priretec.courier.oapi.view.event.DocumentSelectionListener;
import ru.priretec.courier.oapi.view.event.FolderSelectionListener;

/**
 *
 * Интерфейс описания операций, выполняемых при открытии
 * фреймов или диалогов
 */
public interface ServiceManager {

    /**
     * вернуть текущую папку (или каталог документов)
     * @return текущая папка
     */
    Folder getCurrentFolder() throws InternalErrorException;

    /**
     * вернуть список выбранных  Документов
     * @return список выбранных Документов
     */
    Set <Document> getSelectedDocs() throws InternalErrorException;

    /**
     * Подключить слушатель обновлений
     */

    void addFolderSelectionListener(FolderSelectionListener l);

    /**
     * Отключить слушатель обновлений
     */

    void removeFolderSelectionListener(FolderSelectionListener l);

    /**
     * Запуск необходимых действий по смене выбранной папки
     */

    void fireFolderSelectionChanged() throws InternalErrorException;

    /**
     * Подключить слушатель обновлений Документов
     */

    void addDocSelectionListener(DocSelectionListener l);

    /**
     * Отключить слушатель обновлений Документов
     */

    void removeDocSelectionListener(DocSelectionListener l);

    /**
     * Подключить слушатель обновлений Документов
     */

    void addDocumentSelectionListener(DocumentSelectionListener l);

    /**
     * Отключить слушатель обновлений Документов
     */

    void removeDocumentSelectionListener(DocumentSelectionListener l);

    /**
     * Запуск необходимых действий по смене выбранных Документов
     */

    void fireDocSelectionChanged() throws InternalErrorException;

    /**
     * вернуть действие по наименованию кода действия
     * @param name код действия
     */
    OAPIAction getAction(String name);

    /**
     * вернуть МУЛЬТИ_действие по наименованию кода действия
     * @param name код действия
     */
    OAPIMultiAction getMultiAction(String name);

    /**
     * вернуть список действий по наименованию кода действия
     * @param name код действия
     */
    OAPIActionList getActionList(String name);
}
