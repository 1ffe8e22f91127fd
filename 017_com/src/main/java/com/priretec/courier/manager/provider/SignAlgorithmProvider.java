/*
 * Reads signature algorithms through the shared provider factory, either by numeric id, by system
 * name with the "BySystemName" query, or as the full list.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

/**
 * Провайдер для алгоритмов электронно-цифровой подписи
 *
 */
public class SignAlgorithmProvider extends Provider {
   public SignAlgorithm getSignAlgorithm(DBMS dbms, int id) throws SQLException {
      return getFactory().getDBMSObject(dbms, SignAlgorithm.class, id);
   }

   /**
    * This overload differs only by the String parameter, which is passed as the single query
    * parameter.
    */
   public SignAlgorithm getSignAlgorithm(DBMS dbms, String systemName) throws SQLException {
      return getFactory().getDBMSObject(dbms, SignAlgorithm.class, "BySystemName", new Object[]{systemName});
   }

   public List<SignAlgorithm> getSignAlgorithmList(DBMS dbms) throws EDBException {
      return getFactory().getDBMSObjectList(dbms, SignAlgorithm.class);
   }
}
