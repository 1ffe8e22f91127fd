package com.priretec.courier.doc.crypto;

import com.priretec.courier.crypto.Algorithm;
import com.priretec.util.EDBException;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.sql.SQLException;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Объект, соответствующий одному алгоритму шифрования.
 * <br>Объект хранится в БД.
 */
public class CryptoAlgorithm extends Algorithm {

    static {
        registerQueryPrefix(CryptoAlgorithm.class, "CryptoAlgorithm");
    }

    /**
     * Поиск алгоритма шифрования по идентификатору.
     *
     * @throws SQLException  ошибки доступа к БД
     */
    public static CryptoAlgorithm getCryptoAlgorithm(int id) throws SQLException {
        return (CryptoAlgorithm) getDBMSObject(CryptoAlgorithm.class, id);
    }

    public static Vector getCryptoAlgorithmList() throws EDBException {
        return getDBMSObjectList(CryptoAlgorithm.class);
    }

    /**
     * Получить экземпляр <code>Cipher</code> для алгоритма.
     * <br>Если задан провайдер, экземпляр создается у этого провайдера.
     */
    public Cipher getCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        if (haveProvider()) {
            return Cipher.getInstance(getAlgName(), getProvider());
        } else {
            return Cipher.getInstance(getAlgName());
        }
    }
}
