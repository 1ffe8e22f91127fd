package com.priretec.courier.manager.provider;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * Провайдер для ключа электронной подписи.
 */
public class SignKeyProvider extends Provider {

    /**
     * Получить ключ электронной подписи по идентификатору.
     * @param dbms Коннектор к БД.
     * @param id Идентификатор ключа.
     * @return Объект ключа.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public SignKey getSignKeyByID(DBMS dbms, int id) throws SQLException {
        return getFactory().getDBMSObject(dbms, SignKey.class, id);
    }

    /**
     * Получить ключ электронной подписи по ссылке на файл открытой части.
     * Не учитывается CryptoProvider сертификата.
     *
     * @param dbms                  Коннектор к БД.
     * @param publicKeyReference Ссылка на файл открытой части.
     * @return Объект ключа.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public SignKey getSignKeyByPublicKey(DBMS dbms, String publicKeyReference) throws SQLException {
        // Only the reference is matched. The algorithm is not passed either, so this may match a
        // key that the three-argument overload would not.
        return getFactory().getDBMSObject(dbms, SignKey.class, "ByPublicKeyReference", new Object[] {publicKeyReference} );
    }

    /**
     * Получить ключ электронной подписи по ссылке на файл открытой части.
     *
     * @param dbms                  Коннектор к БД.
     * @param publicKeyReference Ссылка на файл открытой части.
     * @param algName Алгоритм.
     * @param provider Криптопровайдер. Если <code>null</code> или пустая строка, то параметр не учитывается.
     * @return Объект ключа.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public SignKey getSignKeyByPublicKey(DBMS dbms, String publicKeyReference, String algName, String provider) throws SQLException {
        Object[] args;
        String sub;
        // A null or empty provider both choose the query without a crypto provider. The algorithm
        // name is passed in both branches as given.
        if(null != provider && 0 != provider.length()){
            args = new Object[] {publicKeyReference, algName, provider};
            sub = "ByPublicKey";
        }else{
            args = new Object[] {publicKeyReference, algName};
            sub = "ByPublicKeyNoCryptoProvider";
        }
        return getFactory().getDBMSObject(dbms, SignKey.class, sub, args);
    }

    /**
     * Получить список ключей электронной подписи для заданного алгоритма.
     * @param dbms Коннектор к БД.
     * @param algorithm Алгоритм ЭП
     * @return Список ключей.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public List<SignKey> getSignKeyListByAlgorithm(DBMS dbms, SignAlgorithm algorithm) throws SQLException {
        // The algorithm object itself is the query argument.
        return getSignKeyList(dbms, "ByAlgorithm", algorithm);
    }

    /**
     * The correspondent object itself is the argument of the "ByExternalOrg" query.
     */
    public List<SignKey> getSignKeyListByExternalOrg(DBMS dbms, ExternalOrg correspondent) throws EDBException {
        return getSignKeyList(dbms, "ByExternalOrg", correspondent);
    }

    /**
     * This returns the unfiltered key list. It differs from the private overload, which always
     * takes a query name.
     */
    public List<SignKey> getSignKeyList(DBMS dbms) throws EDBException {
        return getFactory().getDBMSObjectList(dbms, SignKey.class);
    }

    /**
     * Получить список ключей ЭП, удовлетворяющих заданным условиям.
     * @param dbms Коннектор к БД.
     * @param cond Условие.
     * @return Список ключей.
     * @throws EDBException В случае ошибки доступа к БД.
     */
    public List<SignKey> getFilteredSignKeyList(DBMS dbms, String cond) throws EDBException {
        List<SignKey> result;
        // A null or empty condition falls back to the full unfiltered list. Otherwise the string
        // is the only argument of "ByCondition".
        if(null != cond && 0 != cond.length()){
            result = getSignKeyList(dbms, "ByCondition", cond);
        } else {
            result = getSignKeyList(dbms);
        }
        return result;
    }

    /**
     * Получить список всех ключей ЭП, к которым пользователь имеет доступ.
     *
     * @param dbms Коннектор к БД.
     * @param user Пользователь, которому нужно получить список ключей.
     * @return Список ключей ЭП.
     * @throws EDBException В случае ошибки доступа к БД.
     */
    public List<SignKey> getSignKeysByUser(DBMS dbms, User user) throws EDBException {
        return getSignKeyList(dbms, "ByUser", user);
    }

    /**
     * Получить список всех ключей ЭП, к которым пользователь и организация имеют доступ.
     *
     * @param dbms Коннектор к БД.
     * @param user Пользователь, которому нужно получить список ключей.
     * @param org Организация, для которой нужно получить список ключей.
     * @return Список ключей ЭП.
     * @throws EDBException В случае ошибки доступа к БД.
     */
    public List<SignKey> getSignKeysByUserAndOrg(DBMS dbms, User user, Org org) throws EDBException {
        return getSignKeyList(dbms, "ByUserAndOrg", user, org);
    }

    /**
     * Получить список ключей ЭП для указанной организации.
     *
     * @param dbms Коннектор к БД.
     * @param org Организация, для которой нужно получить список ключей.
     * @return Список ключей ЭП.
     * @throws EDBException В случае ошибки доступа к БД.
     */
    public List<SignKey> getSignKeysByOrg(DBMS dbms, Org org) throws EDBException {
        return getSignKeyList(dbms, "ByOrg", org);
    }

    /**
     * Получить список ключей ЭП для указанной организации.
     * В отличии от getSignKeysByOrg возвращает список ключей вместе с удаленными ключами.
     *
     * @param dbms Коннектор к БД.
     * @param org Организация, для которой нужно получить список ключей.
     * @return Список ключей ЭП.
     * @throws EDBException В случае ошибки доступа к БД.
     */
    public List<SignKey> getAllSignKeysByOrg(DBMS dbms, Org org) throws EDBException {
        return getSignKeyList(dbms, "AllByOrg", org);
    }

    /**
     * Получить список всех заблокированных ключей для указанной организации.
     *
     * @param dbms Коннектор к БД.
     * @param org Организация, для которой нужно получить список заблокированных ключей.
     * @return Список ключей ЭП.
     * @throws EDBException В случае ошибки доступа к БД.
     */
    public List<SignKey> getBlockedSignKeysByOrg(DBMS dbms, Org org) throws EDBException {
        return getSignKeyList(dbms, "BlockedByOrg", org);
    }

    /**
     * Получить список действующих ключей для текущих пользователя и организации с учетом блокировок.
     *
     * @param dbms Коннектор к БД.
     * @return Список ключей.
     * @throws EDBException В случае ошибки доступа к БД.
     */
    public List<SignKey> getCurrentAccessibleSignKeys(DBMS dbms) throws EDBException {
        // User and org are read from the current session at call time, not passed in.
        Object user = Session.getSession().getCurrentUser();
        Object org = Session.getSession().getCurrentOrg();
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // One timestamp object fills both date parameters, so both comparisons use the same
        // instant. The argument order must match the "NotLockedByUserAndOrg" query.
        Object[] args = new Object[] {user, org, 1, timestamp, timestamp};
        return getSignKeyList(dbms, "NotLockedByUserAndOrg", args);
    }

    /**
     * With varargs, a lone Object[] argument is taken as the array itself. So the five-element
     * array from getCurrentAccessibleSignKeys becomes five query arguments, not one.
     */
    private List<SignKey> getSignKeyList(DBMS dbms, String queryName, Object ... args) throws EDBException {
        return getFactory().getDBMSObjectList(dbms, SignKey.class, queryName, args);
    }
}
