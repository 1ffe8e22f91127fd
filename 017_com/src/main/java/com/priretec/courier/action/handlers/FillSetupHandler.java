/*
 * Opens a settings dialog for the fill group of one document type. execute looks up the group for
 * the type and stateVariant, builds the dialog over the parent component's window and restores the
 * dialog's saved state. It then shows the dialog and saves the state again under the same key. A
 * missing file is reported with errorFileNotFoundMsg; any other throwable is reported with
 * errorMsg.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.proc.fill.SetupFillGroupDlg;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;
import java.io.FileNotFoundException;

import javax.swing.JOptionPane;

/**
 * Обработчик команды настройка макросов заполнения 
 */
class FillSetupHandler extends Handler {
    FillSetupHandler(IActionAccess acc, Object obj ) {
        super(acc);
        // The cast throws ClassCastException unless obj is a DocType or null.
        type = (DocType)obj;
    }

    /* (non-Javadoc)
     * @see com.priretec.ui.xmlmenu.handlers.Handler#execute()
     */
    public void execute() {
        try {
            // The fill group depends on both the document type and stateVariant, so one type can
            // have several variants.
            FillGroup fgroup = FillGroupManager.getInstance().getFillGroup(type, stateVariant);
            Window owner = UITools.getComponentOwner(acc.getParentComponent());
            SetupFillGroupDlg dlg = new SetupFillGroupDlg(
                owner, 
                title, 
                fgroup, 
                helpID, 
                HelpManager.getHelpBroker("HelpSet") );
            
            dlg.restoreState(acc.getStateHolder(), "SetupFillGroupDlg." + stateVariant);
            dlg.setVisible(true);
            dlg.saveState(acc.getStateHolder(), "SetupFillGroupDlg." + stateVariant);
        } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(
                acc.getParentComponent(), 
                errorFileNotFoundMsg, 
                "Ошибка", 
                JOptionPane.ERROR_MESSAGE );
        } catch (Throwable ex) {
            // Catching Throwable also routes Errors and failures from building the dialog or
            // saving its state into this error box.
            MsgBox.showErrorMessage(
            		acc.getParentComponent(), 
            		errorMsg, 
            		ex );
        }       
    }

    /**
     * Тип документа
     */
    protected DocType type;
    
    /**
     * Заголовок диалога
     */
    protected String title;
    
    /**
     * Идентификатор для Help ID
     */
    protected String helpID;
    
    /**
     * Сообщение об ошибке при отсутствии файла описателей макросов
     */
    protected String errorFileNotFoundMsg;
    
    /**
     * Сообщение об ошибке
     */
    protected String errorMsg;
    
    /**
     * Идентификатор для сохранения начальных установок диалога 
     */
    protected String stateVariant;
}
