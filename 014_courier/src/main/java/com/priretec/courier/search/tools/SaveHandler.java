/*
 * Asks the user for a name and writes the current search conditions to an XML file in the access
 * object's directory. execute shows the name dialog again until its status is not OK or isCorrect
 * accepts the name. It then adds the .search extension, creates the directory if it is missing and
 * asks before replacing an existing file. The data then goes to saveSearchConditionsListToFile,
 * which converts it with the DOM transformer and saves it as UTF-8. Failures while building or
 * writing the file are shown in an error box.
 */
package com.priretec.courier.search.tools;

import com.priretec.courier.search.search.DomSearchConditionListTransformer;
import com.priretec.courier.search.search.IConditionListAccess;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.xml.DOMTools;

import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;

/**
 * Сохранение условий поиска в файл, имя которого задается через диалог
 */
public class SaveHandler extends Handler {

    /**
     * Limit on the typed name, checked before the extension is added, so the full file name can
     * reach 107 characters.
     */
    private static final int MAX_FILENAME_LENGTH = 100;
    /**
     * Characters rejected in a name. The same array builds the list shown in the rejection
     * message, so a symbol added here appears in both.
     */
    private static final char[] FORBIDDEN_SYMBOLS = {'*', '/', ':', '?', '|', '%', '#', '"', '<', '>', '\\'};
    private IConditionListAccess conditionListAccess;

    public SaveHandler(IConditionListAccess acc) {
        super(acc);
        conditionListAccess = acc;
    }

    public void execute() {
        Window owner = conditionListAccess.getParentWindow();
        GetNewFilterNameDlg dlg = new GetNewFilterNameDlg(owner, null, conditionListAccess
                .getFilterName(),
                "com.priretec.courier.search.tools.GetNewFilterNameDlg.1", HelpManager.getHelpBroker("HelpSet")); //$NON-NLS-1$ //$NON-NLS-2$
        // The same dialog object is shown again after each rejected name, and each rejection has
        // already shown its own message.
        do {
            dlg.setVisible(true);
        } while ((dlg.getReturnStatus() == OKCancelDlg.RET_OK) && (!isCorrect(dlg.getName())));
        // Only a cancel ends the save here. An OK status that reaches this line carries a name
        // that passed isCorrect.
        if (dlg.getReturnStatus() == OKCancelDlg.RET_CANCEL) {
            return;
        }
        String fileName = dlg.getName();
        try {
            // The extension is appended only when the name does not already end with ".search",
            // so "q" becomes "q.search" and "a.search.x" becomes "a.search.x.search".
            if (!fileName.endsWith(".search")) { //$NON-NLS-1$
            	fileName += ".search"; //$NON-NLS-1$
            }
            File dir = new File(conditionListAccess.getPath());
            // Unlike loading, a missing directory is created, together with any missing parents.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            // Answering No or closing the confirmation returns without touching the existing file.
            if (file.exists()) {
                int answer = JOptionPane
                        .showConfirmDialog(
                                conditionListAccess.getParentWindow(),
                                "\u0421\u043f\u0438\u0441\u043e\u043a \u0441 \u044d\u0442\u0438\u043c \u0438\u043c\u0435\u043d\u0435\u043c \u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442. \u0417\u0430\u043c\u0435\u043d\u0438\u0442\u044c?", "\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435", JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
                if (answer != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            List<SearchCondition> searchConditionsList = conditionListAccess.getData();
            saveSearchConditionsListToFile(searchConditionsList, file);
        } catch (Exception exc) {
            MsgBox.showErrorMessage(conditionListAccess.getParentWindow(), "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0438 \u0441\u043f\u0438\u0441\u043a\u0430 \u0443\u0441\u043b\u043e\u0432\u0438\u0439:", exc); //$NON-NLS-1$
        }
    }

    /**
     * The checks run in order and stop at the first failure, so only one message appears per
     * attempt. For example, a 120-character name containing '?' reports only its length.
     */
    private boolean isCorrect(String fileName) {
        boolean result = true;
        if (fileName.length() == 0) {
            result = false;
            JOptionPane.showMessageDialog(conditionListAccess.getParentWindow(),
                    "\u0418\u043c\u044f \u0441\u043f\u0438\u0441\u043a\u0430 \u043d\u0435 \u0434\u043e\u043b\u0436\u043d\u043e \u0431\u044b\u0442\u044c \u043f\u0443\u0441\u0442\u044b\u043c.","\u041e\u0448\u0438\u0431\u043a\u0430", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (fileName.length() > MAX_FILENAME_LENGTH) {
            result = false;
            JOptionPane.showMessageDialog(conditionListAccess.getParentWindow(),
                    "\u0414\u043b\u0438\u043d\u0430 \u0438\u043c\u0435\u043d\u0438 \u0441\u043f\u0438\u0441\u043a\u0430 \u043d\u0435 \u0434\u043e\u043b\u0436\u043d\u0430 \u043f\u0440\u0435\u0432\u044b\u0448\u0430\u0442\u044c 100 \u0441\u0438\u043c\u0432\u043e\u043b\u043e\u0432.","\u041e\u0448\u0438\u0431\u043a\u0430", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (containsForbiddenSymbol(fileName)) {
            result = false;
            JOptionPane.showMessageDialog(conditionListAccess.getParentWindow(),
            		"\u0412 \u0438\u043c\u0435\u043d\u0438 c\u043f\u0438\u0441\u043a\u0430 \u0443\u0441\u043b\u043e\u0432\u0438\u0439 \u0432\u0441\u0442\u0440\u0435\u0447\u0430\u044e\u0442\u0441\u044f \u043d\u0435\u0434\u043e\u043f\u0443\u0441\u0442\u0438\u043c\u044b\u0435 \u0441\u0438\u043c\u0432\u043e\u043b\u044b (" + getForbiddenSymbolsString() + ").","\u041e\u0448\u0438\u0431\u043a\u0430", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return result;
    }
    
    private String getForbiddenSymbolsString() {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < FORBIDDEN_SYMBOLS.length; i++) {
            result.append(FORBIDDEN_SYMBOLS[i]);
        }
        return result.toString();
    }
    
    private boolean containsForbiddenSymbol(String fileName) {
        boolean result = false;
        for (int i = 0; i < FORBIDDEN_SYMBOLS.length; i++) {
            char symbol = FORBIDDEN_SYMBOLS[i];
            // Scanning goes on after a hit, and the result stays true once set. For "a/b" it
            // becomes true at '/'.
            result = result || (fileName.indexOf(symbol) > -1);
        }
        return result;
    }

    private void saveSearchConditionsListToFile(List<SearchCondition> searchConditionsList, File file) throws Exception {
        DomSearchConditionListTransformer transformer = DomSearchConditionListTransformer.getInstance();
        // OpenHandler reads these files back through the same transformer's transformToList.
        Document xDocument = transformer.transformToXDocument(searchConditionsList);
		DOMTools.save(xDocument, file, "UTF-8"); //$NON-NLS-1$
    }
}
