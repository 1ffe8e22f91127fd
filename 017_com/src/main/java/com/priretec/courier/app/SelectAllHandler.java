package com.priretec.courier.app;

import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

/**
 * Выделить все
 */
public class SelectAllHandler extends Handler {

    /**
     * Конструктор
     * @param _acc интерфейс взаимодействия
     */
    public SelectAllHandler(IActionAccess _acc) {
        // acc must implement IMainActionAccess. execute() casts it without a check.
        super(_acc);
    }

    /**
     * Выполнение выбора
     */
    public void execute() {
        ((IMainActionAccess)acc).selectAllDocuments();
    }

}
