package com.priretec.courier.doc.crypto;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Ключ шифрования
 */
public class CryptoKey extends AbstractKey<CryptoAlgorithm> {

    /**
     * Краткое (системное) имя ключа
     */
    private String systemName;

    static {
        registerQueryPrefix(CryptoKey.class, "CryptoKey", true);
    }

    /**
     * получение ключа шифрования по Id
     * @param id Id
     * @return CryptoKey
     * @throws SQLException если проблемы с БД
     */
    public static CryptoKey getCryptoKeyByID(int id) throws SQLException {
        return (CryptoKey) getDBMSObject(CryptoKey.class, id);
    }

    /**
     * получение ключа шифрования по ссылке на открытый ключ
     * @param publicKeyReference имя ключа
     * @return CryptoKey ключ шифрования
     * @throws SQLException если проблемы с БД
     */
    public static CryptoKey getCryptoKeyByPublicKey(String publicKeyReference) throws SQLException {
        return (CryptoKey) getDBMSObject(CryptoKey.class, "ByPublicKey", new Object[] { publicKeyReference });
    }

    /**
     * получение списка ключей шифрования
     * @return Vector по количеству ключей
     * @throws EDBException если проблемы с БД
     */
    public static Vector getCryptoKeyList() throws EDBException {
        return getDBMSObjectList(CryptoKey.class);
    }

    /**
     * получение отфильтрованного списка ключей шифрования;
     * при пустом условии возвращается список всех ключей
     * @param cond Условие фильтра
     * @return Список подходящих ключей
     * @throws EDBException В случае ошибок при работе с БД
     */
    public static Vector getFilteredCryptoKeyList(String cond) throws EDBException {
        Vector result;
        if (null != cond && 0 != cond.length()) {
            result = getDBMSObjectList(CryptoKey.class, "ByCondition", new Object[] { cond });
        } else {
            result = getCryptoKeyList();
        }
        return result;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public CryptoAlgorithm getCryptoAlgorithm() {
        return (CryptoAlgorithm) getAlgorithm();
    }

    public void setCryptoAlgorithm(CryptoAlgorithm alg) {
        setAlgorithm(alg);
    }

    protected Class getAlgorithmClass() {
        return CryptoAlgorithm.class;
    }

    public String getQueryTag() {
        return "ByCryptoKey";
    }

    // тип ключа: ключ шифрования
    public int getKeyType() {
        return 2;
    }
}
