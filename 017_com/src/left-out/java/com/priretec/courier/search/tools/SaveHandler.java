/*
 * Asks the user for a name and writes the current search-condition list to a '.search' file in
 * acc's path as UTF-8 XML. execute shows the name dialog again each time the user presses OK with
 * a name that isCorrect rejects. Once a name is accepted, it adds the extension, creates the
 * directory if needed, asks before replacing an existing file and serializes acc.getData() through
 * DomSearchConditionListTransformer. Cancel or a refused overwrite writes nothing, and errors
 * while writing are shown in an error box.
 */
package com.priretec.courier.search.tools;

import com.priretec.courier.search.search.DomSearchConditionListTransformer;
import com.priretec.courier.search.search.IConditionListAccess;
import com.priretec.ui.MsgBox;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.xml.DOMTools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;

/**
 * Класс-обработчик сохранения списка условий поиска
 */
public class SaveHandler extends Handler {
    private IConditionListAccess acc;
    /**
     * Checked against the name as typed, before the extension is appended, so a saved file name
     * can reach 107 characters.
     */
    private static final int MAX_FILENAME_LENGTH = 100;
    /**
     * Characters that isCorrect rejects; getForbiddenSymbolsString lists them in this order in the
     * error message.
     */
    private static final char[] FORBIDDEN_SYMBOLS = new char[] {'*', '/', ':', '?', '|', '%', '#', '"', '<', '>', '\\'};

    /** Creates a new instance of SaveHandler */
    public SaveHandler(IConditionListAccess _acc) {
        acc = _acc;
    }

    public void execute() {
        String fileName;
        Window owner = acc.getParentWindow();
        // The dialog starts with the current filter name; an owner that is not a Frame is cast to
        // Dialog.
        GetNewFilterNameDlg dlg=owner instanceof Frame?new GetNewFilterNameDlg((Frame)owner,
                null,acc.getFilterName()):
                new GetNewFilterNameDlg((Dialog)owner,null,acc.getFilterName());
        // 1 - OK, 0 - cancel
        do {
            // Each rejected name has already produced its own error message inside isCorrect
            // before the dialog reappears.
            dlg.setVisible(true);
        }
        while ((dlg.getReturnStatus() == 1) && !isCorrect(dlg.getName()));

        if (dlg.getReturnStatus() == 0) {
            return;
        }

        fileName = dlg.getName();
        try {

            // The extension is added only if the name does not already end with ".search".
            // "a.search.x" becomes "a.search.x.search".
            if (!fileName.endsWith(".search")) {
                fileName = fileName + ".search";
            }
            File dir;
            dir = new File(acc.getPath());
            if (!dir.exists()) {
                // mkdirs also creates any missing parent directories.
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            if (file.exists()) {
                int c = JOptionPane.showConfirmDialog(acc.getParentWindow(), "Список с этим именем уже существует. Заменить?", "Подтверждение", JOptionPane.YES_NO_OPTION);
                // Choosing No or closing the confirmation returns without writing.
                if (c != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            List searchConditionsList = acc.getData();

            saveSearchConditionsListToFile(searchConditionsList, file);

        } catch (Exception exc) {
            MsgBox.showErrorMessage(acc.getParentWindow(), "Ошибка при сохранении списка условий:", exc);
        }


    }

    /**
     * Applies the rules in order: empty, too long, forbidden character. Only the first rule that
     * fails shows a message, and the result is false whenever any rule fails.
     */
    private boolean isCorrect(String fileName) {
        boolean result = true;
        if (fileName.length() == 0) {
            result = false;
            JOptionPane.showMessageDialog(acc.getParentWindow(), "Имя списка не должно быть пустым.", "Ошибка", JOptionPane.ERROR_MESSAGE);
        } else if (fileName.length() > MAX_FILENAME_LENGTH) {
            result = false;
            JOptionPane.showMessageDialog(acc.getParentWindow(), "Длина имени списка не должна превышать " + MAX_FILENAME_LENGTH + " символов.", "Ошибка", JOptionPane.ERROR_MESSAGE);
        } else if (containsForbiddenSymbol(fileName)) {
            result = false;
            JOptionPane.showMessageDialog(acc.getParentWindow(), "В имени cписка условий встречаются недопустимые символы (" + getForbiddenSymbolsString() + ").", "Ошибка", JOptionPane.ERROR_MESSAGE);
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
            // Checks every forbidden character without stopping early; 'a:b' gives true because of
            // ':'.
            result = result  || (fileName.indexOf(symbol) > -1);
        }
        return result;
    }

    private void saveSearchConditionsListToFile(List searchConditionsList, File file) throws Exception {
        DomSearchConditionListTransformer transformer = DomSearchConditionListTransformer.getInstance();
        Document xDocument = transformer.transformToXDocument(searchConditionsList);
        // The list is first turned into a DOM document by the transformer and then written to the
        // file in UTF-8.
        DOMTools.save(xDocument, file, "UTF-8");
    }

}
