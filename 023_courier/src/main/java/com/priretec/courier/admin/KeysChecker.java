/*
 * Decides whether a key may be deleted by asking the organisation and user managers which owners
 * reference it. Organisations are checked first and users only if no organisation owns the key, so
 * at most one error dialog appears per call.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.util.Utility;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

public class KeysChecker {
    protected Component parent;
    protected AbstractKey<?> key;

    public KeysChecker(Component parent, AbstractKey<?> key) {
        this.parent = parent;
        this.key = key;
    }


    public boolean isKeyAbleToDelete()
            throws Exception {
        // The user lookup runs only when the organisation check passed.
        boolean result = checkKeyForOrgsOwned(Session.getCoreManager().getOrgManager().getOrgsOwned(key));
        if (result)
            result = checkKeyForUsersOwned(Session.getCoreManager().getUserManager().getUsersOwned(key));
        return result;
    }

    protected boolean checkKeyForUsersOwned(List<User> userList)
            throws Exception {
        // Here result means the key has owners, so the method returns its negation: true for a
        // null or empty list, false after showing the dialog.
        boolean result = userList != null && !userList.isEmpty();
        if (result) {
            StringBuffer msg = new StringBuffer("\u0423\u0434\u0430\u043B\u0435\u043D\u0438\u0435 \u043D\u0435\u0432\u043E\u0437\u043C\u043E\u0436\u043D\u043E!\n\u042D\u0442\u043E\u0442 \u043A\u043B\u044E\u0447 \u043F\u0440\u0438\u043D\u0430\u0434\u043B\u0435\u0436\u0438\u0442 \u043F\u043E\u043B\u044C\u0437\u043E\u0432\u0430\u0442\u0435\u043B");
            // One of two endings is appended to the message by count. A single owner is appended
            // through its string form; several owners are formatted by Utility.makeFailedMessage.
            if (userList.size() == 1) {
                msg.append("\u044E: ").append(userList.get(0));
            } else {
                msg.append("\u044F\u043C: \n\n").append(Utility.makeFailedMessage(userList));
            }
            JOptionPane.showMessageDialog(parent, msg, "\u041E\u0448\u0438\u0431\u043A\u0430", JOptionPane.ERROR_MESSAGE);
        }
        return !result;
    }

    protected boolean checkKeyForOrgsOwned(List<Org> orgList)
            throws Exception {
        // Same rule as the user check: a null or empty list passes, and any owner triggers the
        // error dialog and a false result.
        boolean result = orgList != null && !orgList.isEmpty();
        if (result) {
            StringBuffer msg = new StringBuffer("\u0423\u0434\u0430\u043B\u0435\u043D\u0438\u0435 \u043D\u0435\u0432\u043E\u0437\u043C\u043E\u0436\u043D\u043E!\n\u042D\u0442\u043E\u0442 \u043A\u043B\u044E\u0447 \u043F\u0440\u0438\u043D\u0430\u0434\u043B\u0435\u0436\u0438\u0442 \u043E\u0440\u0433\u0430\u043D\u0438\u0437\u0430\u0446");
            if (orgList.size() == 1) {
                msg.append("\u0438\u0438: ").append(orgList.get(0));
            } else {
                msg.append("\u0438\u044F\u043C: \n\n").append(Utility.makeFailedMessage(orgList));
            }
            JOptionPane.showMessageDialog(parent, msg, "\u041E\u0448\u0438\u0431\u043A\u0430", JOptionPane.ERROR_MESSAGE);
        }
        return !result;
    }
}
