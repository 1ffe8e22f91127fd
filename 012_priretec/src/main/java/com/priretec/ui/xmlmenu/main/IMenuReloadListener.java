package com.priretec.ui.xmlmenu.main;

import java.util.EventListener;

/**
 * Интерфейс прослушивателя событий,
 * происходящих при перезагрузке меню из XML-файла.
 * 
 * 
 */
public interface IMenuReloadListener extends EventListener {

    /**
     * Метод, который срабатывает при перезагрузке меню из XML-файла.
     */
    void menuReloaded();
}
