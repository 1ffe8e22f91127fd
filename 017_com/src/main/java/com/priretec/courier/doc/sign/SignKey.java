package com.priretec.courier.doc.sign;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.crypto.jca.ext.CertificateValidator;
import com.priretec.util.EDBException;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
* ключ подписи
*/
public class SignKey extends AbstractKey<SignAlgorithm>
{
 /**
  * Excluded from Java serialization; in this class only setSignLevel assigns it.
  */
 private transient SignLevel signLevel;

 static
 {
  // Runs when the class loads, so this registration comes before any of the static lookups below,
  // all of which pass SignKey.class.
  registerQueryPrefix(SignKey.class, "SignKey", true);
 }

 /**
 * получение ключа ЭЦП по Id
 * @param id Id
 * @return SignKey
 * @throws SQLException если проблемы с БД
 */
 public static SignKey getSignKeyByID(int id) throws SQLException
 {
  return (SignKey)getDBMSObject(SignKey.class, id);
 }

 /**
 * получение ключа ЭЦП по ссылке на открытый ключ
 * @param publicKeyReference имя ключа
 * @param algName наименование алгоритма
 * @param provider наименование cryptoprovider'а
 * @return SignKey ключ ЭЦП
 * @throws SQLException если проблемы с БД
 */
 public static SignKey getSignKeyByPublicKey(String publicKeyReference, String algName, String provider) throws SQLException
 {
  String sub;
  Object[] args;
  // A null or empty provider picks the query without a provider argument, so the argument count
  // (three or two) must match the chosen query name.
  if(null != provider && provider.length() != 0) {
   args = new Object[]{ publicKeyReference, algName, provider };
   sub = "ByPublicKey";
  }
  else {
   args = new Object[]{ publicKeyReference, algName };
   sub = "ByPublicKeyNoCryptoProvider";
  }
  return (SignKey)getDBMSObject(SignKey.class, sub, args);
 }

 /**
 * получение списка ключей ЭЦП по организации-партнеру
 * @param correspondent ExternalOrg
 * @return List List по количеству ключей
 * @throws EDBException если проблемы с БД
 */
 public static List getSignKeyListByExternalOrg(ExternalOrg correspondent) throws EDBException
 {
  Object[] args = new Object[]{ correspondent };
  return getDBMSObjectList(SignKey.class, "ByExternalOrg", args);
 }

 /**
 * получение списка ключей ЭЦП
 * @return List List по количеству ключей
 * @throws EDBException если проблемы с БД
 */
 public static List getSignKeyList() throws EDBException
 {
  return getDBMSObjectList(SignKey.class);
 }

 /**
 * получение отфильтрованного списка ключей подписи;
 * при пустом условии возвращается список всех ключей
 * @param cond Условие фильтра
 * @return List Список подходящих ключей подписей
 * @throws EDBException В случае ошибок при работе с БД
 */
 public static List getFilteredSignKeyList(String cond) throws EDBException
 {
  List result;

  // A null or empty condition skips filtering and returns every key.
  if(null != cond && 0 != cond.length())
   result = getDBMSObjectList(SignKey.class, "ByCondition", new Object[] { cond });
  else
   result = getSignKeyList();

  return result;
 }

 /**
 * получение списка ключей принадлежащих пользователю
 * @param user пользователь
 * @return List Список ключей
 * @throws EDBException В случае ошибок при работе с БД
 */
 public static List getSignKeysByUser(User user) throws EDBException
 {
  return getDBMSObjectList(SignKey.class, "ByUser", new Object[] { user });
 }

 /**
 * получение списка всех ключей подписи текущего пользователя для
 * текущей организации
 * @return List Список подходящих ключей подписей
 * @throws EDBException В случае ошибок при работе с БД
 */
 public static List getCurrentAccessibleSignKeys() throws EDBException
 {
  return getSignKeysByUserAndOrg(User.getCurrentUser(), LocalOrg.getCurrentOrg());
 }
 
 /**
 * получение списока всех ключей подписи пользователя для организации
 * @param user пользователь
 * @param org организация
 * @return List Список подходящих ключей подписей
 * @throws EDBException В случае ошибок при работе с БД
 */
 public static List getSignKeysByUserAndOrg(User user, Org org) throws EDBException
 {
  ArrayList result = new ArrayList();
  // If either argument is null the query is skipped and an empty list comes back, never null; the
  // list is a new ArrayList on each call.
  if(null != user && null != org)
   result.addAll(getDBMSObjectList(SignKey.class, "ByUserAndOrg", new Object[] { user, org } ));
  return result;
 }

 public SignLevel getSignLevel()
 {
  return signLevel;
 }

 public void setSignLevel(SignLevel signLevel)
 {
  this.signLevel = signLevel;
 }
 
 public SignAlgorithm getSignAlgorithm()
 {
  // The cast holds only while the stored algorithm is a SignAlgorithm, the class getAlgorithmClass
  // declares.
  return (SignAlgorithm)getAlgorithm();
 }
 
 public void setSignAlgorithm(SignAlgorithm alg)
 {
  setAlgorithm(alg);
 }

 public Certificate[] getCertificateChain() throws Exception
 {
  KeyStore keyStore = getAlgorithm().getKeyStore();
  // By the KeyStore contract, this returns null when the alias is missing or is not a key entry.
  Certificate[] certificateChain = keyStore.getCertificateChain(getPublicKeyRef());

  return certificateChain;
 }

 /**
  * метод проверяет доступность ключа и валидность цепочки сертификатов
  * по данному ключу. Если ключ или сертификат недоступны выбросит Exception
  * @param keyStore KeyStore
  * @param storePass char[]
  * @throws Exception Default Exception
  */
 protected void checkNotKeySuspendedAndValid(KeyStore keyStore, char[] storePass) throws Exception
 {
  // The base checks run first; the chain is checked only if they pass without throwing.
  super.checkNotKeySuspendedAndValid(keyStore, storePass);
  
  String providerName = keyStore.getProvider().getName();
  // The provider registers its validators under the types of its key stores.
  CertificateValidator validator = CertificateValidator.getInstance(keyStore.getType(), providerName);
  if(validator == null)
   throw new Exception(new StringBuffer("Нет валидатора для провайдера [").append(providerName).append(']').toString());
  validator.setKeyStore(keyStore);
  validator.checkCertificateChain(getPublicKeyRef(), storePass);
 }

 protected Class getAlgorithmClass()
 {
  return SignAlgorithm.class;
 }

 public String getQueryTag()
 {
  return "BySignKey";
 }

 // тип ключа: ключ подписи
 public int getKeyType()
 {
  return 1;
 }
}
