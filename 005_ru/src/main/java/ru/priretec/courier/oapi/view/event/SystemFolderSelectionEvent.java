package ru.priretec.courier.oapi.view.event;

import com.priretec.courier.doc.Folder;

import java.util.EventObject;

/**
 * Событие, вызываемое при выборе папки
 */
public class SystemFolderSelectionEvent extends EventObject {

    private static final long serialVersionUID = -6670571485045082495L;

    /**
     * Конструктор
     *
     * @param source объект события
     */
    public SystemFolderSelectionEvent(Object source, Folder _folder) {

        super(source);
        // This Folder is com.priretec.courier.doc.Folder, not the oapi Folder carried by
        // FolderSelectionEvent; null is accepted.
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
