package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObjectFactory;
import com.priretec.util.EDBObjectNotFound;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Провайдер подписного блока.
 */
public class SignBlockProvider extends Provider {

    /**
     * Получить подписной блок по идентификатору.
     * @param dbms Коннектор к БД.
     * @param id Идентификатор.
     * @return Объект.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public SignBlock getSignBlockByID(DBMS dbms, int id) throws SQLException {
        // Only zero is rejected here. Negative ids are passed on to the factory unchanged.
        if(id == 0) throw new IllegalArgumentException("Идентификатор объекта не может быть нулевым");
        return DBMSObjectFactory.getInstance().getDBMSObject(dbms, SignBlock.class, id);
    }

    /**
     * Получить подписной блок документа.
     * @param dbms Коннектор к БД.
     * @param doc Документ, для которого нужно получить подписной блок.
     * @return Объект или <code>null</code>, если подписного блока нет.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public SignBlock getSignBlock(DBMS dbms, Doc doc) throws SQLException {
        if(doc == null) throw new IllegalArgumentException("Документ не может быть нулевым");
        SignBlock result = null;
        try {
            // A document with no sign block raises EDBObjectNotFound, which is swallowed so the
            // method returns null. Any other SQLException still reaches the caller.
            result = DBMSObjectFactory.getInstance().getDBMSObject( dbms, SignBlock.class, "ByDoc", new Object[] {doc} );
        } catch (EDBObjectNotFound ignore){ }
        return result;
    }

    /**
     * Получить список подписей подписного блока.
     * @param dbms Коннектор к БД.
     * @param sb Подписной блок, для которого нужно получить список подписей.
     * @return Список подписей.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public List<ISignInfo> getSignInfo(DBMS dbms, SignBlock sb) throws SQLException {
        // A new SignInfoProvider is created on every call. The list order is whatever the
        // underlying query returns.
        return new SignInfoProvider().getSignaturesBySignBlock(dbms, sb);
    }

    /**
     * Удалить все подписи для документа. Используется при удалении документа.
     * @param dbms Коннектор к БД.
     * @param doc Документ.
     * @return <code>true</code> если подписи есть у документа и были удалены.
     */
    public boolean deleteSignsForDoc(DBMS dbms, Doc doc) throws SQLException {
        boolean result = false;
        // The connection stays locked for the whole delete. It is released in the outer finally,
        // after the statement is closed, even when the update or close throws.
        dbms.lockConnection();
        try{
            PreparedStatement stmt = dbms.getStatement("SignLegacy.deleteForDoc");
            try{
                stmt.setInt(1, doc.getDBID());
                // The result is true only if at least one row was removed, so a document with no
                // signs gives false.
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
