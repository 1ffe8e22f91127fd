/*
 * Action that copies an error report to the system clipboard as plain text: the report's
 * description, then, when a cause is present, a new line and the cause's error description.
 */
package com.priretec.ui.bugreport;

import com.priretec.ui.action.IconAction;
import com.priretec.util.Utility;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

public class CopyToClipboard extends IconAction {

    private IReportAccess acc;

    public CopyToClipboard(IReportAccess _acc) {
        super("Копировать", "Скопировать ошибку в буфер обмена");

        acc = _acc;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        StringBuffer txt = new StringBuffer(acc.getDescription());

        if (acc.getCause() != null)
            txt.append('\n').append(Utility.getErrorDescription(acc.getCause()));

        StringSelection content = new StringSelection(txt.toString());

        // The selection object is also passed as its own clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, content);
    }

}
