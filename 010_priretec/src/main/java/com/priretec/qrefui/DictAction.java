/*
 * Provides a menu action labelled with the dictionaries message, whose sub-actions are rebuilt
 * from a Hashtable of Dictionary objects. Each sub-action opens a view dialog from
 * DictViewFactory. It restores the dialog's state before showing it and saves the state after
 * setVisible returns, using the holder from acc. acc also supplies the parent component for the
 * dialog and for error messages.
 */
package com.priretec.qrefui;

import com.priretec.qref.Dictionary;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.MultiAction;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

public class DictAction extends MultiAction {
    private IActionAccess acc;

    public DictAction(IActionAccess acc, String iconDir) {
        super(Messages.getString("DictAction.dictionaries"), Messages
                .getString("DictAction.dictionaries"), iconDir, //$NON-NLS-1$//$NON-NLS-2$
                "property.gif", new ActionList()); //$NON-NLS-1$
        this.acc = acc;
    }

    /**
     * Переопределяем список встроенных действий, задавая текущий набор
     * справочников. Значения хэш-таблицы - объекты Dictionary.
     */
    public void setDictionaryList(Hashtable l) {
        // The hashtable values are copied into an array, so their order can be fixed by sorting.
        int n = l.size();
        Dictionary[] v = new Dictionary[n];
        int i = 0;
        for (Enumeration enumeration = l.elements(); enumeration
                .hasMoreElements();) {
            // Any value that is not a Dictionary fails this cast with a ClassCastException.
            v[i++] = (Dictionary) enumeration.nextElement();
        }
        // Sorting an Object array requires the elements to be mutually Comparable, so the menu
        // order does not depend on the hashtable's iteration order.
        Arrays.sort(v);
        ActionList newList = new ActionList();
        for (i = 0; i < n; i++) {
            newList.addAction(new EditDictAction(v[i]));
        }
        // The whole sub-action list is replaced, so dictionaries missing from the new table
        // disappear from the menu.
        setActionList(newList);
    }

    private class EditDictAction extends IconAction {
        private Dictionary dict;

        EditDictAction(Dictionary d) {
            // The dictionary's toString is passed as both constructor arguments.
            super(d.toString(), d.toString());
            dict = d;
        }

        public void actionPerformed(ActionEvent evt) {
            try {
                DictViewDlg dlg = DictViewFactory.getDictView(acc
                        .getParentComponent(), dict, false);

                try {
                    // The steps run in order: restore, then show, then save once setVisible
                    // returns, all under the same "DictViewDlg" key.
                    dlg.restoreState(acc.getStateHolder(), "DictViewDlg"); //$NON-NLS-1$
                    dlg.setVisible(true);
                    dlg.saveState(acc.getStateHolder(), "DictViewDlg"); //$NON-NLS-1$
                } finally {
                    // closeData runs even when restoring, showing or saving the state throws.
                    dlg.closeData();
                }
            } catch (Throwable ex) {
                MsgBox.showErrorMessage(acc.getParentComponent(),
                        Messages.getString("DictAction.errorOnDictionaryEditing"), ex); //$NON-NLS-1$
            }
        }
    };
}
