/*
 * Stored record of one signature algorithm with static lookups by id, by system name and as a full
 * list, all under the query prefix "SignAlgorithm". Its instance methods build a JCA Signature or
 * a SignatureBlock engine for the algorithm name inherited from Algorithm. When a provider is set,
 * the engine comes from that provider.
 */
package com.priretec.courier.doc.sign;

import com.priretec.courier.crypto.Algorithm;
import com.priretec.crypto.jca.ext.SignatureBlock;
import com.priretec.util.EDBException;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Объект, соответствующий одному алгоритму подписи.
 * <br>Объект хранится в БД.
 */
public class SignAlgorithm extends Algorithm{
   
   /**
    * Поиск алгоритма подписи по идентификатору.
    *
    * @throws SQLException  ошибки доступа к БД
    */
    public static SignAlgorithm getSignAlgorithm(int id) throws SQLException{
        return (SignAlgorithm) getDBMSObject(signAlgorithmClass == null ? (signAlgorithmClass = classForName("com.priretec.courier.doc.sign.SignAlgorithm")) : signAlgorithmClass,id);
    }

    public static SignAlgorithm getSignAlgorithm(String name) throws SQLException{
        // Runs the "BySystemName" query with the name as its only parameter.
        return (SignAlgorithm) getDBMSObject(signAlgorithmClass == null ? (signAlgorithmClass = classForName("com.priretec.courier.doc.sign.SignAlgorithm")) : signAlgorithmClass, "BySystemName", new Object[]{name});
    }
    
    public static Vector getSignAlgorithmList() throws EDBException{
        // Returns every stored algorithm; SignAlgorithmEditor uses this list for its choices.
        return getDBMSObjectList(signAlgorithmClass == null ? (signAlgorithmClass = classForName("com.priretec.courier.doc.sign.SignAlgorithm")) : signAlgorithmClass);
    }

   /**
    * Получить экземпляр <code>Signature</code> для алгоритма.
    * <br>Если задан провайдер, экземпляр создается у этого провайдера.
    */
    public Signature getSignature() throws NoSuchAlgorithmException, NoSuchProviderException{
        // With a provider name, getInstance asks that provider and throws NoSuchProviderException
        // if it is absent; without one, JCA picks any installed provider that offers the name.
        if(haveProvider()){
            return Signature.getInstance(getAlgName(), getProvider());
        } else{
            return Signature.getInstance(getAlgName());
        }
   }

    /**
     * Same provider rule as getSignature, but the engine verifies a whole block and reports one
     * item per signature; SignBlock.checkSign relies on this.
     */
    public SignatureBlock getSignatureBlock() throws NoSuchAlgorithmException, NoSuchProviderException{
        if(haveProvider()){
            return SignatureBlock.getInstance(getAlgName(), getProvider());
        } else{
            return SignatureBlock.getInstance(getAlgName());
        }
    }

    static Class signAlgorithmClass;
    static{
        // The field is declared just above without an initialiser, so this assignment is its first
        // value.
        registerQueryPrefix(signAlgorithmClass == null ? (signAlgorithmClass = classForName("com.priretec.courier.doc.sign.SignAlgorithm")) : signAlgorithmClass, "SignAlgorithm");
    }

    // загрузка класса по имени для регистрации запросов
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
   
}
