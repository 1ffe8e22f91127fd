package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Провайдер для электронной подписи.
 */
public class SignProvider extends Provider {

    /**
     * Получить ЭП по идентификатору.
     * @param dbms Коннектор к БД.
     * @param id Идентификатор ЭП.
     * @return Объект ЭП.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public Sign getSign(DBMS dbms, int id) throws SQLException {
        // The id is passed to the factory with no check for zero.
        return getFactory().getDBMSObject(dbms, Sign.class, id);
    }


    /**
     * Получить список ЭП документа.
     * @param dbms Коннектор к БД.
     * @param doc Документ, для которого нужно получить список ЭП.
     * @return Список ЭП.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public List<Sign> getSignList(DBMS dbms, Doc doc) throws EDBException {
        // The document object itself is the argument of the "ByDoc" query.
        return getFactory().getDBMSObjectList( dbms, Sign.class, "ByDoc", new Object[] {doc} );
    }

    /**
     * Удалить все ЭП для документа. Используется при удалении документа.
     * @param dbms Коннектор к БД.
     * @param doc Документ.
     * @return <code>true</code> если ЭП есть у документа и были удалены.
     */
    public boolean deleteSignsForDoc(DBMS dbms, Doc doc) throws SQLException {
        boolean result = false;
        // The delete runs as a single statement under a connection lock, not inside a transaction.
        // The lock is released after the statement is closed.
        dbms.lockConnection();
        try{
            PreparedStatement stmt = dbms.getStatement("Sign.deleteForDoc");
            try{
                stmt.setInt(1, doc.getDBID());
                // The result is true only when at least one row was deleted.
                result = stmt.executeUpdate() > 0;
            } finally {
                stmt.close();
            }
        } finally {
            dbms.releaseConnection();
        }
        return result;
    }
}
