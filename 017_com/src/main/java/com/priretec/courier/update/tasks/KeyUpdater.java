package com.priretec.courier.update.tasks;

import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.crypto.jca.provider.mscapi.GetIDFromMSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.AccessManager;
import com.priretec.util.EDBObjectNotFound;

import java.io.File;
import java.security.ProviderException;
import java.security.Security;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Registers the certificates listed in OrgProperty as signing and encryption keys of the
 * organization, then saves the organization.
 */
public class KeyUpdater {
	
	private static final String SYSTEM_STORE = "System";
	
	private static final String FILE_STORE = "File";
	
	private static final String ATTR_DEFAULT_STORE = "MY";
	
	private Org org;
	
    private OrgProperty orgProperty;
	
	/**
	 * Creates new KeyUpdater
	 */
	public KeyUpdater(Org org, OrgProperty localOrgProperty) {
	    this.org = org;
	    this.orgProperty = localOrgProperty;
	}

	/**
	 * Выполнение разбора списка сертификатов и добавление ключей
	 * @throws UpdateException ошибка добавления ключей
	 * @throws SQLException ошибка доступа к БД
	 */
	public void execute() throws UpdateException, SQLException {
	    // Entries are processed in the order they were added with OrgProperty.addSign.
	    List sign = orgProperty.getSignList();
	    List signKeys = new ArrayList();
	    List cryptoKeys = new ArrayList();
	    for (Iterator iterator = sign.iterator(); iterator.hasNext();) {
            SignProperty signProperty = (SignProperty) iterator.next();
            // An entry that is both crypto and typed produces an encryption key and a signing key
            // from the same certificate.
            if (signProperty.isCrypto()) {
                CryptoKey cryptoKey = addCryptoKeyToDB(signProperty.getMSCert());
                cryptoKeys.add(cryptoKey);
            }
            // The certificate goes into the certificate store before its signing key is written to
            // the database.
            if (signProperty.getType()!=null && signProperty.getType().length() != 0) {//не создаем ключ для шифрования
	            addCertificateToStore(signProperty.getMSCert());
	            SignKey signKey = addSignKeyToDB(signProperty.getMSCert());
	    	    //Назначение ключа пользователю
	    	    addKeyToUser(signKey, signProperty);
	    	    SignKeyLevel signKeyLevel = new SignKeyLevel(signKey, SignLevel.getSignLevelByName(signProperty.getType()));
	            signKeys.add(signKeyLevel);
            }
        }
	    // These lists replace the organization's previous key lists rather than extending them. If
	    // an entry fails, the keys saved before it stay in the database, but the organization is
	    // not updated.
	    org.setSignKeyLevelList(signKeys);
	    org.setCryptoKeyList(cryptoKeys);
	    org.save();
	}

	/**
	 * Добавляет сертификат в хранилище сертификатов
	 * @param msCert сертификат
	 */
    protected void addCertificateToStore(MSCertificate msCert) {
        // The store is chosen by security properties. The type defaults to "System" and the name
        // to "MY". Type matching ignores case, and any other type throws an unchecked
        // ProviderException.
        String storeType = Security.getProperty("MSCAPI.CertKeyStore.Type");
        String storeName = Security.getProperty("MSCAPI.CertKeyStore.Name");
        if (storeType==null)
        	storeType = SYSTEM_STORE;
        if (storeName==null) {
        	storeName=ATTR_DEFAULT_STORE;
        }
        MSCertificateStore store;
        if (storeType.equalsIgnoreCase(FILE_STORE)) {
            store = MSCertificateStore.openFileStore(null, new File(storeName), false, false);
        } else if (storeType.equalsIgnoreCase(SYSTEM_STORE)) {
        	store = MSCertificateStore.openSystemStore(null, storeName);
        } else {
            throw new ProviderException("Неизвестный тип хранилища сертификатов: " + storeType);
        }
        
        // Commit comes before close so that the added certificate persists.
        try {
            store.addOrReplaceCertificate(msCert);
            store.commit();
        } finally {
            store.close();
        }
    }
	
	//Добавление ключа подписи
	/**
	 * Создает ключ подписи абонента в БД
	 * @param msCert сертфикат
	 * @throws UpdateException ошибка сохранения ключа в БД
	 * @return ключ подписи абонента
	 */
	protected SignKey addSignKeyToDB(MSCertificate msCert) throws UpdateException {
	    String certName = msCert.toString();
	    String certPublicKeyRef = GetIDFromMSCertificate.get(msCert);
	    Date beginDate = msCert.getValidFromDate();
	    Date endDate = msCert.getValidToDate();	    
	    SignKey signKey;
		try {
			// An existing key with the same public key and algorithm is reused. Otherwise a new,
			// unsaved key is built.
			signKey = getSignKey(certName, certPublicKeyRef, org.getExchangeAgreement());
		} catch (SQLException ex) {
			throw new UpdateException("Ошибка получения ключа подписи: " + ex.getMessage());		
		}
	    //Данные срока действия ключа
	    CryptoKeyInfo keyInfo = getKeyInfo(beginDate, endDate);
	    //Добавление срока действия к подписи
	    signKey.setInfo(keyInfo);
	    try {
	        signKey.save();
	    } catch (SQLException ex) {
			throw new UpdateException("Ошибка сохранеии ключа подписи: " + certName + "\n" + ex.getMessage());		
	    }
		return signKey;
	}
	
	/**
	 * Возвращает объект информации о сроке действия ключа
	 * @param dateIn дата начала действия
	 * @param dateOut дата окончания действия
	 * @return информация о сроке действия ключа
	 */
	protected CryptoKeyInfo getKeyInfo(Date dateIn, Date dateOut) {
	    CryptoKeyInfo keyInfo = new CryptoKeyInfo();
	    keyInfo.setBeginDate(dateIn);
	    keyInfo.setEndDate(dateOut);
	    return keyInfo;
	}
	
	/**
	 * Создание ключа подписи
	 * @param signKeyName имя ключа подписи
	 * @param publicKeyRef открытый ключ
	 * @param orgExchange соглашение обмена
	 * @throws SQLException ошибка доступа к БД
	 * @return ключ подписи
	 */
	protected SignKey getSignKey(String signKeyName, String publicKeyRef, ExchangeAgreement orgExchange) throws SQLException {
		SignKey signKey;
		try {
			// The lookup uses the public key together with the algorithm name and provider from
			// the exchange agreement. The same certificate under another algorithm yields a
			// separate key.
			signKey = SignKey.getSignKeyByPublicKey(publicKeyRef, orgExchange.getSignAlgorithm().getAlgName(), orgExchange.getSignAlgorithm().getProvider());
		} catch (EDBObjectNotFound ex) {  // не надем ключ, соответствующий текущему соглашению и алгоритму
	        signKey = null;
		}

        // This covers both a lookup that throws "not found" and one that returns null.
        if (signKey==null){
        	signKey = new SignKey();
        	signKey.setName(signKeyName);
        	signKey.setPublicKeyRef(publicKeyRef);
        	signKey.setPrivateKeyRef("");// закрытый ключ храниться в системном хранилище сертификатов
        	signKey.setSignAlgorithm(orgExchange.getSignAlgorithm());
        }
	    return signKey;
	}
	
	
	/**
	 * Создает ключ шифрования абонента в БД
	 * @param msCert сертфикат
	 * @throws UpdateException ошибка сохранения ключа в БД
	 * @return ключ шифрования абонента
	 */
	protected CryptoKey addCryptoKeyToDB(MSCertificate msCert) throws UpdateException {
	    String certName = msCert.toString();
	    String certPublicKeyRef = GetIDFromMSCertificate.get(msCert);
	    Date beginDate = msCert.getValidFromDate();
	    Date endDate = msCert.getValidToDate();	    
	    CryptoKey cryptoKey;
		try {
			cryptoKey = getCryptoKey(certName, certPublicKeyRef, org.getExchangeAgreement());
		} catch (SQLException ex) {
			throw new UpdateException("Ошибка получения ключа подписи: " + ex.getMessage());		
		}
	    //Данные срока действия ключа
	    CryptoKeyInfo keyInfo = getKeyInfo(beginDate, endDate);
	    cryptoKey.setInfo(keyInfo);
	    try {
	    	cryptoKey.save();
	    } catch (SQLException ex) {
			throw new UpdateException("Ошибка сохранеия ключа шифрования: " + certName + "\n" + ex.getMessage());		
	    }
		return cryptoKey;
	}
		
	/**
	 * Создание ключа шифрования
	 * @param cryptoKeyName имя ключа шифрования
	 * @param publicKeyRef открытый ключ
	 * @param orgExchange соглашение обмена
	 * @throws SQLException ошибка доступа к БД
	 * @return ключ шифрования
	 */
	protected CryptoKey getCryptoKey(String cryptoKeyName, String publicKeyRef, ExchangeAgreement orgExchange) throws SQLException {
		CryptoKey cryptoKey;
		try {
			// Unlike signing keys, this lookup uses only the public key, so a reused key keeps its
			// stored algorithm.
			cryptoKey = CryptoKey.getCryptoKeyByPublicKey(publicKeyRef);
		} catch (EDBObjectNotFound ex) {  // не найден ключ с таким открытым ключом
			cryptoKey = null;
		}

        if (cryptoKey==null){
        	cryptoKey = new CryptoKey();
        	cryptoKey.setName(cryptoKeyName);
        	cryptoKey.setPublicKeyRef(publicKeyRef);
        	cryptoKey.setPrivateKeyRef(""); // закрытый ключ храниться в системном хранилище сертификатов
        	cryptoKey.setAlgorithm(orgExchange.getCryptoAlgorithm());
        }
	    return cryptoKey;
	}
	

	//Назначение ключа пользователю
	/**
	 * Связывает ключи с пользвателями
	 */
	public void addKeyToUser(SignKey signKey, SignProperty signProperty) throws UpdateException, SQLException {
	    // Keys are linked to users only for the local organization. For other organizations this
	    // method does nothing.
	    if (org instanceof LocalOrg) {
	        List usersSystemName = signProperty.getUsers();
	        if (usersSystemName != null && !usersSystemName.isEmpty()) {
	        	for (Iterator it = usersSystemName.iterator(); it.hasNext(); ) {            
	            	User user = User.getUserBySystemName((String)it.next());
	            	List userKeys = SignKey.getSignKeysByUser(user);
	            	// The contains check prevents duplicates, because setAccess replaces the
	            	// user's entire list of accessible signing keys.
	            	if (!userKeys.contains(signKey)) {
	            		userKeys.add(signKey);
	            	}
	            	try {
	            		AccessManager.setAccess("SignKey", user, userKeys);
	            	} catch (SQLException ex) {
	            		throw new UpdateException("Ошибка при установке спика доступных ключей для пользователя " + user.getName() + "!", ex);
	            	}
	            }	            
	        } else {
	        	// When no users are listed, or the list is empty, every user gets access to the
	        	// key.
	        	List userList = User.getUserList();
	        	for (Iterator itUser = userList.iterator(); itUser.hasNext();) {
	        		User user = (User) itUser.next();
	        		List userKeys = SignKey.getSignKeysByUser(user);
	        		if (!userKeys.contains(signKey)) {
	        			userKeys.add(signKey);
	        		}
	            	try {
	            		AccessManager.setAccess("SignKey", user, userKeys);
	            	} catch (SQLException ex) {
	            		throw new UpdateException("Ошибка при установке спика доступных ключей для пользователя " + user.getName() + "!", ex);
	            	}	        		
	        	}
	        }
	    }
	}
	
}
