/*
 * Table button that runs CheckBudget with setExceedBudget(true) on the document table's selected
 * row. A failed check's message is shown as HTML in a read-only warning dialog.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.check.CheckBudget;
import com.priretec.courier.proc.check.ECheckFailed;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.text.html.HTMLEditorKit;

import org.w3c.dom.Element;

public class CheckBudgetTableButton extends AbstractTableButton {

    private CheckBudget checker;

    public CheckBudgetTableButton() {
        super("Проверить бюджет");
        checker = new CheckBudget();
        checker.setExceedBudget(true);
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        checker.init(xnode);
    }

    @Override
    public void invoke(IEditActionAccess acc, DocContent dc,String idComponent) {
        setAcc(acc);
        check(acc);
    }

    private void check(IEditActionAccess acc) {
        try {
            checker.checkTable(acc.getCurrentDoc().getDBID(),getDocumentTable(), getSelectedRow());
        } catch(ECheckFailed exc) {
            JEditorPane editorPane = new JEditorPane();
            editorPane.setEditable(false);
            editorPane.setEditorKit(new HTMLEditorKit());
            editorPane.setText(exc.getMessage());
            // The dialog has a single default option, and its result is ignored.
            JOptionPane.showConfirmDialog(acc.getParentComponent(), editorPane, "Проверка бюджета", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
        }
    }
}
