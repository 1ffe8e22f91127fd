/*
 * Edit hook that runs the check-package CheckDuplicate of the same simple name over the whole
 * document content. It shows a failed check's message in a confirm dialog without stopping the
 * edit.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.ECheckFailed;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

public class CheckDuplicate extends AbstractEditProc {

    /**
     * The fully qualified name is needed because this class has the same simple name.
     */
    com.priretec.courier.ext.check.CheckDuplicate checker;

    /**
     * The constructor is protected, so only subclasses or classes in this package can create the
     * hook.
     */
    protected CheckDuplicate() {
        super("Проверка дубликата документа");
        checker = new com.priretec.courier.ext.check.CheckDuplicate();
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        checker.init(xnode);
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String idComponent) {
        try {
            checker.checkDoc(dc);
        } catch(ECheckFailed eCheckFailed) {
            JOptionPane.showConfirmDialog(acc.getParentComponent(), eCheckFailed.getMessage());
        }
    }
}
