package ru.priretec.courier.oapi.view.event;

import java.util.EventObject;

import ru.priretec.courier.oapi.Folder;

/**
 * Событие, вызываемое при выборе папки
 */
public class FolderSelectionEvent extends EventObject {

    private static final long serialVersionUID = 9081323831676740867L;

    /**
     * Конструктор
     *
     * @param source объект события
     */
    public FolderSelectionEvent(Object source, Folder _folder) {
        super(source);
        // The folder is stored as passed and may be null; a null source is rejected by
        // EventObject.
        folder = _folder;
    }

    /**
     * вернуть текущую папку (или каталог)
     *
     * @return текущая папка
     */
    public Folder getFolder() {

        return folder;
    }

    private Folder folder;
}
