/*
 * Decides whether a signing key may be deleted. The key must pass the inherited checks on the
 * organisations and users that own it, and it must not have signed any document. Document use is
 * counted through two named statements on the system database, and the legacy statement runs only
 * when the first finds nothing. A positive count is reported to the user in an error dialog.
 */
package com.priretec.courier.admin.sign;

import com.priretec.courier.admin.KeysChecker;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.awt.Component;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JOptionPane;

public class SignKeyChecker extends KeysChecker {

    private SignKey signKey;

    public SignKeyChecker(Component parent, SignKey signKey) {
        super(parent);
        this.signKey = signKey;
    }

    public boolean isKeyAbleToDelete() throws Exception {
        // The checks run in order and stop at the first failure, so later checks and their queries
        // are skipped.
        boolean result = checkKeyForOrgsOwned(signKey.getOrgsOwned());
        if (result)
            result = checkKeyForUsersOwned(signKey.getUsersOwned());

        if (result)
            result = (getDocsSigned() == 0 ? true : false);
        return result;
    }

    private int getDocsSigned() {
        int result = getDocsSigned("SignKey.getDocsNormalSigned");
        // A result of -1 from the first query is not 0, so it also skips the legacy query.
        if (result == 0)
            result = getDocsSigned("SignKey.getDocsLegacySigned");
        // Only positive counts show this dialog; a -1 has already been reported by the query
        // method.
        if (result > 0) {
            StringBuffer msg = new StringBuffer("Удаление невозможно!\n")
                    .append("Этот ключ использовался для подписывания документов");
            JOptionPane.showMessageDialog(parent, msg.toString(), "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
        return result;
    }

    private int getDocsSigned(String queryName) {
        DBMS db = DBMS.getSystemDBMS();
        int result = 0;
        try {
            // The connection lock is released in the outermost finally, after the result set and
            // the statement are closed in reverse order of opening.
            db.lockConnection();
            try {
                PreparedStatement stmt = db.getStatement(queryName);
                try {
                    stmt.setInt(1, signKey.getDBID());
                    ResultSet rs = stmt.executeQuery();
                    try {
                        // Only the first column of the first row is read; an empty result leaves
                        // the count at 0.
                        if (rs.next())
                            result = rs.getInt(1);
                    } finally {
                        rs.close();
                    }
                } finally {
                    stmt.close();
                }
            } finally {
                db.releaseConnection();
            }
        } catch (Exception ex) {
            Msg.logStackTrace(ex);
            Msg.message(1, "Ошибка при попытке найти подписанные документы");
            result = -1;
        }
        return result;
    }
}
