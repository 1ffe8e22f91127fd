/*
 * Opens the default VAT text settings dialog over the main database. The dialog is owned by the
 * parent Frame or Dialog, and its layout is restored and saved under "NDSDefaultsDlg". The dialog
 * writes the values itself when OK is pressed, so the return status is not checked here. Any
 * Throwable is shown as an error, including a failure to read the defaults while the dialog is
 * built.
 */
package com.priretec.courier.app;

import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
 * Настройка НДС
 */
public class SetupNDSHandler extends Handler {

    /**
     * Конструктор
     * @param _acc интерфейс взаимодействия
     */
    public SetupNDSHandler(IActionAccess _acc) {
        super(_acc);
    }

    /**
     * Настройка НДС
     */
    public void execute() {
        try {
            Window owner = UITools.getComponentOwner(acc.getParentComponent());
            NDSDefaultsDlg dlg = 
                owner instanceof Frame ?
                    new NDSDefaultsDlg((Frame)owner, ((IMainActionAccess)acc).getDatabase()) :
                    new NDSDefaultsDlg((Dialog)owner, ((IMainActionAccess)acc).getDatabase());
            dlg.restoreState(acc.getStateHolder(), "NDSDefaultsDlg");
            dlg.setVisible(true);
            dlg.saveState(acc.getStateHolder(), "NDSDefaultsDlg");
        } catch (Throwable ex) {
            MsgBox.showErrorMessage(
                acc.getParentComponent(),
                "Ошибка при конфигурировании НДС:",
                ex
            );
        }
    }
}
