package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Провайдер для хранилища пар ключ-уровень.
 */
public class SignKeyLevelProvider extends Provider {
    /**
     * Both providers are set from outside and never created here. The org-based reads need both
     * set. getSignKeyLevelListByKey needs only the level provider.
     */
    private SignLevelProvider signLevelProvider;
    private SignKeyProvider signKeyProvider;

    /**
     * Получить провайдер для ключей ЭП.
     * @return Провайдер для ключей ЭП.
     */
    public SignKeyProvider getSignKeyProvider() {
        return signKeyProvider;
    }

    /**
     * Установить провайдер для ключей ЭП.
     * @param signKeyProvider Провайдер для ключей ЭП.
     */
    public void setSignKeyProvider(SignKeyProvider signKeyProvider) {
        this.signKeyProvider = signKeyProvider;
    }

    /**
     * Получить провайдер для уровней подписания.
     * @return Провайдер для уровней подписания.
     */
    public SignLevelProvider getSignLevelProvider() {
        return signLevelProvider;
    }

    /**
     * Установить провайдер для уровней подписания.
     * @param signLevelProvider Провайдер для уровней подписания.
     */
    public void setSignLevelProvider(SignLevelProvider signLevelProvider) {
        this.signLevelProvider = signLevelProvider;
    }

    /**
     * Получить список пар ключ-уровень для организации.
     * @param dbms Коннектор к БД.
     * @param org Организация, для которой требуется получить список.
     * @return Список пар ключ-уровень.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public List<SignKeyLevel> getSignKeyLevelListByOrg(DBMS dbms, Org org) throws SQLException {
        // The initial capacity of 1 is only a starting size; the list grows as rows are read.
        List<SignKeyLevel> result = new ArrayList<SignKeyLevel>(1);
        // The lock covers the query and every nested key and level lookup made on the same dbms.
        dbms.lockConnection();
        try{
            PreparedStatement stmt = dbms.getStatement("SignKeyLevel.getListByOrg");
            try{
                stmt.setInt(1, org.getDBID());
                ResultSet rs = stmt.executeQuery();
                try{
                    while(rs.next()){
                        // Row layout: column 1 is the key id, column 2 the level id, column 3 the
                        // blocked flag. Neither id is checked for NULL, so a NULL id is looked up
                        // as 0.
                        SignKey     key   = getSignKeyProvider().getSignKeyByID(dbms, rs.getInt(1));
                        SignLevel level = getSignLevelProvider().getSignLevelByID(dbms, rs.getInt(2));
                        result.add(new SignKeyLevel(key, level, rs.getBoolean(3)));
                    }
                }finally{
                    rs.close();
                }
            }finally{
                stmt.close();
            }
        }finally{
            dbms.releaseConnection();
        }
        return result;
    }
    /**
     * Получить список пар ключ-уровень для организации. 
     * В отличии от getSignKeyLevelListByOrg() возращает список вместе с удаленными ключами.
     * @param dbms Коннектор к БД.
     * @param org Организация, для которой требуется получить список.
     * @return Список пар ключ-уровень.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public List<SignKeyLevel> getAllSignKeyLevelListByOrg(DBMS dbms, Org org) throws SQLException {
        // This uses the same row layout as getSignKeyLevelListByOrg; only the named query differs.
        List<SignKeyLevel> result = new ArrayList<SignKeyLevel>(1);
        dbms.lockConnection();
        try{
            PreparedStatement stmt = dbms.getStatement("SignKeyLevel.getAllListByOrg");
            try{
                stmt.setInt(1, org.getDBID());
                ResultSet rs = stmt.executeQuery();
                try{
                    while(rs.next()){
                        SignKey     key   = getSignKeyProvider().getSignKeyByID(dbms, rs.getInt(1));
                        SignLevel level = getSignLevelProvider().getSignLevelByID(dbms, rs.getInt(2));
                        result.add(new SignKeyLevel(key, level, rs.getBoolean(3)));
                    }
                }finally{
                    rs.close();
                }
            }finally{
                stmt.close();
            }
        }finally{
            dbms.releaseConnection();
        }
        return result;
    }
    /**
     * Получить список пар ключ-уровень, которые заблокированы для заданной организации.
     * @param dbms Коннектор к БД.
     * @param org Организация, для которой требуется получить список.
     * @return Список пар ключ-уровень.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public List<SignKeyLevel> getBlockedKeyLevelListByOrg(DBMS dbms, Org org) throws SQLException {
        // This uses the same row layout as getSignKeyLevelListByOrg, read through the
        // "getBlockedListByOrg" query.
        List<SignKeyLevel> result = new ArrayList<SignKeyLevel>(1);
        dbms.lockConnection();
        try{
            PreparedStatement stmt = dbms.getStatement("SignKeyLevel.getBlockedListByOrg");
            try{
                stmt.setInt(1, org.getDBID());
                ResultSet rs = stmt.executeQuery();
                try{
                    while(rs.next()){
                        SignKey     key   = getSignKeyProvider().getSignKeyByID(dbms, rs.getInt(1));
                        SignLevel level = getSignLevelProvider().getSignLevelByID(dbms, rs.getInt(2));
                        result.add(new SignKeyLevel(key, level, rs.getBoolean(3)));
                    }
                }finally{
                    rs.close();
                }
            }finally{
                stmt.close();
            }
        }finally{
            dbms.releaseConnection();
        }
        return result;
    }

    /**
     * Установить список пар ключ-уровень для указанной организации. Все предыдущие пары сначала удаляются.
     * @param dbms Коннектор к БД.
     * @param org Организация, для которой требуется установить список пар ключ-уровень.
     * @param list Список пар ключ-уровень.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public void setSignKeyLevelListForOrg(DBMS dbms, Org org, List<SignKeyLevel> list) throws SQLException {
        // All pairs for the org are deleted and the list is inserted in one transaction. An empty
        // list clears the org's pairs. Nothing is committed unless every insert succeeds.
        dbms.openTransaction();
        try{
            PreparedStatement stmt = dbms.getStatement("SignKeyLevel.deleteAllForOrg");
            try{
                stmt.setInt(1, org.getDBID());
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            stmt = dbms.getStatement("SignKeyLevel.add");
            try{
                Iterator<SignKeyLevel> i = list.iterator();
                while(i.hasNext()){
                    SignKeyLevel skl = i.next();
                    // The insert takes org, level, key, blocked. Level comes before key here, the
                    // reverse of the column order in the read queries.
                    stmt.setInt(1, org.getDBID());
                    stmt.setInt(2, skl.getLevel().getDBID());
                    stmt.setInt(3, skl.getKey().getDBID());
                    stmt.setBoolean(4, skl.isBlocked());
                    // Parameters are not cleared between rows. All four are set again on each
                    // pass, so no value carries over.
                    stmt.executeUpdate();
                }
            } finally {
                stmt.close();
            }
            dbms.commitTransaction();
        }finally{
            dbms.closeTransaction();
        }
    }

    /**
     * Получить список пар ключ-уровень для указанного ключа.
     * @param dbms Коннектор к БД.
     * @param signKey Ключ, для которого нужно получить список пар.
     * @return Список пар ключ-уровень.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public List<SignKeyLevel> getSignKeyLevelListByKey(DBMS dbms, SignKey signKey) throws SQLException {
        List<SignKeyLevel> result = new ArrayList<SignKeyLevel>(1);
        dbms.lockConnection();
        try{
            PreparedStatement stmt = dbms.getStatement("SignKeyLevel.getListByKey");
            try{
                stmt.setInt(1, signKey.getDBID());
                ResultSet rs = stmt.executeQuery();
                try{
                    while(rs.next()){
                        // In this query column 1 is the level id and column 2 the blocked flag.
                        // The key is the one passed in, not read from the row.
                        SignLevel level = getSignLevelProvider().getSignLevelByID(dbms, rs.getInt(1));
                        result.add(new SignKeyLevel(signKey, level, rs.getBoolean(2)));
                    }
                }finally{
                    rs.close();
                }
            }finally{
                stmt.close();
            }
        }finally{
            dbms.releaseConnection();
        }
        return result;
    }
}
