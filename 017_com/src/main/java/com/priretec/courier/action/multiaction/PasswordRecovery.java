/*
 * Supplies passwords for private-key recovery by prompting the user in a modal dialog owned by the
 * window of a given component, and reports refusal as EUserCancelled.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.PasswordPromptDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JOptionPane;

public class PasswordRecovery implements IPasswordRecovery {
    private Component parent;

    public PasswordRecovery( IActionAccess acc) {
        this.parent = acc.getParentComponent();
    }

    public PasswordRecovery(Component parent) {
        this.parent = parent;
    }

    public char[] getInitialPassword() {
        // Returns the constant DUMMY_PASSWORD without asking the user.
        return DUMMY_PASSWORD;
    }

    public char[] getPassword(String fromTitle) {
        Window owner = UITools.getComponentOwner(parent);
        PasswordPromptDlg dlg;
        // The dialog is parented on the owner window. A Frame owner uses the Frame constructor,
        // and any other owner is treated as a Dialog.
        if (owner instanceof Frame) {
            dlg = new PasswordPromptDlg((Frame)owner, fromTitle, null);
        } else {
            dlg = new PasswordPromptDlg( (Dialog)owner, fromTitle, null);
        }
        int result;
        do {
            dlg.setVisible(true);
            // Only return status RET_OK yields a password. Any other status asks whether to abandon.
            if (dlg.getReturnStatus() == PasswordPromptDlg.RET_OK) {
                return dlg.getPassword();
            }
            // Answering Yes ends the loop and throws EUserCancelled, because
            // JOptionPane.YES_OPTION equals OK_OPTION. Answering No shows the password prompt
            // again.
            result = JOptionPane.showConfirmDialog(parent,
                                                   "Хотите отказаться от продолжения?",
                                                   "Внимание",
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.QUESTION_MESSAGE);
        } while (result != JOptionPane.OK_OPTION);
        throw new EUserCancelled();
    }
}
