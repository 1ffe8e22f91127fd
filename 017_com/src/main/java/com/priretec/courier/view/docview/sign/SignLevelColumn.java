/*
 * Column that shows the level name of a sign's key, looked up through the session's sign manager.
 * It first searches the key levels of the document's organisation. If that finds nothing, it uses
 * the levels stored for the key itself. If both find nothing, it shows a fixed placeholder.
 */
package com.priretec.courier.view.docview.sign;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignKeyLevel;

import java.sql.SQLException;
import java.util.List;

public class SignLevelColumn extends AbstractSignColumnInfo {

    protected SignLevelColumn(String columnName, String columnToolTip) {
        super(columnName, columnToolTip);
    }

    @Override
    public Object getValue(ISignInfo sign) {
        //сначала берем данные по подразделению документа
        String result = null;
        // Without a key neither lookup runs, and the placeholder is returned.
        if (sign.getSignKey() != null) {
            // The document comes from setDoc. While it is null, only the key-based lookup is
            // tried.
            if (doc != null) {
                try {
                    List<SignKeyLevel> list = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(doc.getOrg());
                    for (SignKeyLevel signKeyLevel : list) {
                        // The first level whose key equals the sign's key is used.
                        if (signKeyLevel.getKey().equals(sign.getSignKey())) {
                            result = signKeyLevel.getLevel().getName();
                            break;
                        }
                    }
                } catch (SQLException ex) {
                    // getValue cannot declare SQLException, so database errors are rethrown
                    // unchecked.
                    throw new RuntimeException(ex);
                }
            }
            //если не получилось, то достаем из ключей подписи
            if (result == null) {
                try {
                    List<SignKeyLevel> list = Session.getCoreManager().getSignManager().getSignKeyLevelListByKey(sign.getSignKey());
                    if (!list.isEmpty()) {
                        // If the key has several levels, the first in list order is shown.
                        result = list.get(0).getLevel().getName();
                    }
                } catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
        if (result == null) {
            result = "Не определен";
        }
        return result;
    }
}
