/*
 * Prompts the user for a password in a dialog owned by the currently active window.
 */
package ru.priretec.gz.tools.util.ui;

import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.PasswordPromptDlg;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class UIUtil {

    private UIUtil() {}

    public static char[] getPassword(String label) {
        Window activeWindow = UITools.getActiveWindow();
        // The active window must be a Frame or a Dialog; any other Window type fails the cast.
        PasswordPromptDlg dlg = activeWindow instanceof Frame
            ? new PasswordPromptDlg((Frame) activeWindow, label)
            : new PasswordPromptDlg((Dialog) activeWindow, label);

        dlg.setVisible(true);

        // return status RET_OK means the dialog was confirmed
        if (dlg.getReturnStatus() == OKCancelDlg.RET_OK) {
            return dlg.getPassword();
        } else {
            return null;
        }
    }

}
