/*
 * Rejects an attachment whose name is already stored as a FileName in ExtendedDocAttributes,
 * returning a message when such a row exists and null when none does. Any failure is shown in a
 * dialog, logged and turned into a generic message.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.ui.MsgBox;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ru.priretec.core.Log;

public class CheckAttachFileName extends AbstractCheck {

    private static final String ATTR_FIELD_FILE_NAME = "FileName";
    private static final String ATTR_QUERY = "SELECT " + ATTR_FIELD_FILE_NAME
            + " FROM ExtendedDocAttributes WHERE " + ATTR_FIELD_FILE_NAME + "=?";

    @Override
    public String check() throws Exception {
        DBMS db = DBMS.getSystemDBMS();
        String msg;
        try {
            db.lockConnection();
            try {
                // Result set, statement and the locked system connection are closed in that order
                // by the nested finally blocks, which also run when the match branch returns
                // early.
                PreparedStatement st = db.prepareStatement(ATTR_QUERY);
                try {
                    st.setString(1, attach);
                    ResultSet rs = st.executeQuery();
                    try {
                        if (rs.next()) {
                            msg = "Файл " + attach + " импортировался ранее.";
                            return msg;
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    st.close();
                }
            } finally {
                db.releaseConnection();
            }
        } catch (Exception ex) {
            msg = "Ошибка при проверке имени вложения";
            MsgBox.showErrorMessage(msg, ex);
            Log.error(msg, ex);
            return msg;
        }
        return null;
    }
}
