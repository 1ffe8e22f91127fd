package com.priretec.util;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

/**
 * Списки доступа: связи "владелец - объект" в таблице доступа, которую называет вызывающий
 * ("LocalOrg" - организации пользователя, "SignKey" - ключи пользователя, "NetworkAccess" - группы
 * абонентов сетевого доступа, ...). Запросы берутся из набора именованных запросов:
 * &lt;имя&gt;.deleteAccess (ID владельца) и &lt;имя&gt;.addAccess (ID владельца, ID объекта).
 */
public class AccessManager {

    public static void setAccess(String accessName, DescriptorDB owner, Collection<?> objects) throws SQLException {
        setAccess(DBMSObject.getDBMS(), accessName, owner, objects);
    }

    /**
     * Заменяет список доступа владельца: прежние связи удаляются, связи с объектами списка
     * записываются, всё в одной транзакции.
     */
    public static void setAccess(DBMS dbms, String accessName, DescriptorDB owner, Collection<?> objects)
            throws SQLException {
        dbms.openTransaction();
        try {
            PreparedStatement delete = dbms.getStatement(accessName + ".deleteAccess");
            try {
                delete.setInt(1, owner.getDBID());
                delete.executeUpdate();
            } finally {
                dbms.recycle(delete);
            }
            PreparedStatement add = dbms.getStatement(accessName + ".addAccess");
            try {
                for (Object obj : objects) {
                    add.setInt(1, owner.getDBID());
                    add.setInt(2, ((DescriptorDB) obj).getDBID());
                    add.executeUpdate();
                }
            } finally {
                dbms.recycle(add);
            }
            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
    }
}
