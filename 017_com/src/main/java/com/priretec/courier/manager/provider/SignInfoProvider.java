package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObjectFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Провайдер для информации о подписи.
 */
public class SignInfoProvider extends Provider {

    /**
     * Получение списка подписей для заданного подписного блока.
     * @param dbms Коннектор к БД.
     * @param sb Подписной блок, для которого требуется получить список подписей.
     * @return Список подписей.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public List<ISignInfo> getSignaturesBySignBlock(DBMS dbms, SignBlock sb) throws SQLException {
        // The connection stays locked while the rows and each row's key are read. It is released
        // only after the result set and statement are closed.
        dbms.lockConnection();
        try {
            PreparedStatement stmt = dbms.getStatement("SignInfo.getListBySignBlock");
            try{
                stmt.setInt(1, sb.getDBID());
                ResultSet rs = stmt.executeQuery();
                try{
                    List<ISignInfo> result = new ArrayList<ISignInfo>();
                    while(rs.next()){
                        SignKey key = null;
                        // getInt returns 0 for SQL NULL, so wasNull is checked. A signature
                        // without a key gets a null key instead of a lookup of id 0.
                        int keyID = rs.getInt(1);
                        if(!rs.wasNull()){
                            // Each key lookup runs on the same dbms while the connection is still
                            // locked.
                            key = new SignKeyProvider().getSignKeyByID(dbms, keyID);
                        }
                        // Columns 2 to 4 are read in the order the SignInfo constructor takes
                        // them: valid flag, check result, timestamp.
                        SignInfo signInfo = new SignInfo( sb, key, rs.getBoolean(2), rs.getString(3), rs.getTimestamp(4));
                        result.add( signInfo );
                    }
                    return result;
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            dbms.releaseConnection();
        }
    }

    /**
     * Сохранить список подписей для данных подписного блока.
     * @param dbms Коннектор к БД.
     * @param signBlockId Идентификатор подписного блока для которого требуется сохранить подписи
     * @param slist Список подписей
     * @throws SQLException если возникла ошибка при работе с БД.
     */
    public void saveSignaturesForSignBlock(DBMS dbms, int signBlockId, List<SignInfo> slist) throws SQLException {
        // Saving replaces the block's signatures: all are deleted, then the list is inserted.
        // Commit is reached only if every insert succeeds, and closeTransaction runs in every
        // case. An empty list leaves the block with no signatures.
        dbms.openTransaction();
        try {
            PreparedStatement stmt = dbms.getStatement("SignInfo.deleteForSignBlock");
            try {
                stmt.setInt(1, signBlockId);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            stmt = dbms.getStatement("SignInfo.add");
            try{
                for(SignInfo signInfo : slist) {
                    setStatementArguments(dbms, stmt, signBlockId, signInfo);
                    stmt.executeUpdate();
                    // Parameters are cleared after each row so nothing carries over to the next
                    // insert.
                    stmt.clearParameters();
                }
            }finally{
                stmt.close();
            }
            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
    }

    /**
     * Сохранить одну подпись для данного подписного блока.
     * @param dbms Коннектор к БД.
     * @param signInfo Подпись, которую нужно сохранить
     * @throws SQLException Если произошла ошибка при работе с БД.
     */
    public void saveSignatureForSignBlock(DBMS dbms, SignInfo signInfo) throws SQLException {
        dbms.openTransaction();
        try {
            PreparedStatement stmt = dbms.getStatement("SignInfo.add");
            try {
                // The block id comes from the signature's own sign block. Existing signatures are
                // kept, so this only adds one.
                setStatementArguments(dbms, stmt, signInfo.getSignBlock().getDBID(), signInfo);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
    }

    /**
     * The binding order must match the "SignInfo.add" statement: key, valid flag, check result,
     * date, then the block id as parameter 5. The last index is not incremented because nothing
     * follows it.
     */
    private void setStatementArguments(DBMS dbms, PreparedStatement stmt, int signBlockId, SignInfo signInfo) throws SQLException {
        int index = 1;
        DBMSObjectFactory factory = DBMSObjectFactory.getInstance();
        factory.setFieldValue(dbms, stmt, index++, SignKey.class, signInfo.getSignKey());
        stmt.setBoolean  ( index++, signInfo.isValid());
        stmt.setString( index++, signInfo.getCheckResult());
        factory.setFieldValue(dbms, stmt, index++, Date.class, signInfo.getDate());
        stmt.setInt(index, signBlockId);
    }
}
