/*
 * Registers certificates delivered as document attachments in the system. Each attachment is read
 * as a certificate store, and its certificates are added to or replace those in the local store
 * file named by the MSCAPI.CertKeyStore.Name security property. That file is then backed up and
 * rewritten, and a sign key and a crypto key are created for each collected certificate ID that
 * has none yet. execute drives the sequence: initialize resolves the algorithms and sign level
 * from document fields, registerCertificatesInCourierStore collects the aliases, and
 * registerCertificate handles each alias. The fields set by initialize and execute are shared
 * state that later steps read, so initialize must run before any registration method.
 */
package ru.priretec.gz.tools.updates.certificates;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.courier.ext.oapi.Attach;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.process.AbstractDocumentProcess;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.history.EventTypes;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.process.history.SystemHistoryEvent;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.util.AccessManager;
import com.priretec.util.CFile;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.Principal;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import ru.priretec.clf.Log;

/**
 * Сигнал на основе полученных сертификатов регистрирует их в системе.
 */
public class CertificateProcess extends AbstractDocumentProcess {

	private static final Log LOG = Log.getLogger(CertificateProcess.class.getName());

	private static final String SST_BACKUP_DIRECTORY = "sst.backup.directory";
	private static final String SST_BACKUP_LAST_DAYS = "sst.backup.last.days";

	/**
	 * Set to true whenever registerSignKey has to create a sign key because none was found for an
	 * alias; execute resets it, so it reflects only the latest run.
	 */
	protected boolean hasUnregisteredSignKey;
	protected Document document;
	protected SignAlgorithm signAlgorithm;
	protected SignLevel signLevel;
	protected CryptoAlgorithm cryptoAlgorithm;
	/**
	 * Taken from signAlgorithm; registerAbstractKey and removeExpiredSignKeysForUser look up
	 * certificates and keys in it by alias, so it must be set before either is called.
	 */
	protected KeyStore keyStore;
	/**
	 * Maps a document type system name to sign variant names; only registerDocTypesSignVariants
	 * reads it, and a null map makes that method do nothing.
	 */
	protected Map<String, String[]> docTypesSignVariants;

	/**
	 * Formats the validity dates appended to key names as day.month.year.
	 */
	protected DateFormat dd_mm_yyyyDateFormat = new SimpleDateFormat("dd.MM.yyyy");

	@Override
	public void execute(Document doc) throws Exception {
		LOG.finest("document='" + doc.getId() + "'");

		hasUnregisteredSignKey = false;

		initialize(doc);

		// The key store is fetched only after the store file has been rewritten, so the
		// certificates just added can be found by alias.
		List<String> certificates = registerCertificatesInCourierStore();
		keyStore = signAlgorithm.getKeyStore();
		for (String alias : certificates) {
			registerCertificate(alias);
		}
	}

	public void setDocTypesSignVariants(Map<String, String[]> docTypesSignVariants) {
		this.docTypesSignVariants = docTypesSignVariants;
	}

	public boolean isHasUnregisteredSignKey() {
		return hasUnregisteredSignKey;
	}

	/**
	 * Reads the SIGN_ALGORITHM, SIGN_LEVEL and CRYPTO_ALGORITHM fields; an algorithm name with no
	 * match ends the run with EDBObjectNotFound before any store is touched.
	 */
	protected void initialize(Document doc) throws Exception {
		document = doc;

		String signAlgorithmName = document.getContent().getField("SIGN_ALGORITHM").getStringValue();
		String signLevelName = document.getContent().getField("SIGN_LEVEL").getStringValue();
		String cryptoAlgorithmName = document.getContent().getField("CRYPTO_ALGORITHM").getStringValue();

		signAlgorithm = getSignAlgorithm(signAlgorithmName);
		signLevel = Session.getCoreManager().getSignManager().getSignLevelByName(signLevelName);
		cryptoAlgorithm = getCryptoAlgorithm(cryptoAlgorithmName);

		LOG.finest("documentOrg='" + document.getAttributes().getOrg() + "'");
		LOG.finest("signAlgorithm='" + signAlgorithm + "'");
		LOG.finest("signLevel='" + signLevel + "'");
		LOG.finest("cryptoAlgorithm='" + cryptoAlgorithm + "'");
	}

	protected void registerCertificate(String alias) throws Exception {
		registerSignKey(alias);
		registerCryptoKey(alias);
	}

	protected void registerSignKey(String alias) throws Exception {
		LOG.finest("registering signKey='" + alias + "'");

		keyStore = signAlgorithm.getKeyStore();

		SignKey signKey = null;
		// A not-found exception is swallowed and treated like a null result, so only missing keys
		// are created and an existing key is left unchanged.
		try {
			signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(alias, signAlgorithm.getAlgName(), signAlgorithm.getProvider());
		} catch (EDBObjectNotFound e) {
		}
		if (signKey == null) {
			hasUnregisteredSignKey = true;

			signKey = new SignKey();
			signKey.setAlgorithm(signAlgorithm);
			registerAbstractKey(signKey, alias);
		}
	}

	protected void registerCryptoKey(String alias) throws Exception {
		LOG.finest("registering cryptoKey='" + alias + "'");

		// Crypto keys are looked up by alias alone and, unlike sign keys, creating one does not
		// set hasUnregisteredSignKey.
		CryptoKey cryptoKey = null;
		try {
			cryptoKey = Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(alias);
		} catch (EDBObjectNotFound e) {
		}
		if (cryptoKey == null) {
			cryptoKey = new CryptoKey();
			cryptoKey.setAlgorithm(cryptoAlgorithm);
			registerAbstractKey(cryptoKey, alias);
		}
	}

	/**
	 * Fills the key's name, public key reference, validity period and certificate encoding from
	 * the certificate stored under the alias, then saves the key; keyStore must already be set.
	 */
	protected void registerAbstractKey(AbstractKey<?> abstractKey, String alias) throws Exception {
		X509Certificate certificate = null;
		try {
			// Any exception while reading the certificate is logged and rethrown as ECheckFailed,
			// whose message asks the user to restart the program and repeat the operation.
			certificate = (X509Certificate) keyStore.getCertificate(alias);
		} catch (Exception e) {
			Msg.logStackTrace(e);
			throw new ECheckFailed("Для увеличения скорости работы системы был включен\n" +
					"режим предварительного чтения сертификатов.\n" +
					"Программа записала сертификат в хранилище,\n" +
					"но не смогла найти его в своей памяти.\n" +
					"Пожалуйста, перезапустите программу и\n" +
					"выполните данную операцию еще раз.", e
					);
		}
		Key key = keyStore.getKey(alias, null);

		// The name is the result of getKeyName followed by " (с <start> по <end>)", built from the
		// certificate's notBefore and notAfter dates.
		String name = getKeyName(key, alias) + " (с " + dd_mm_yyyyDateFormat.format(certificate.getNotBefore()) + " по " + dd_mm_yyyyDateFormat.format(certificate.getNotAfter()) + ")";
		LOG.finest("key name='" + name + "'");
		LOG.finest("key alias='" + alias + "'");
		LOG.finest("certificate begin date='" + certificate.getNotBefore() + "'");
		LOG.finest("certificate end date='" + certificate.getNotAfter() + "'");

		abstractKey.setName(name);
		abstractKey.setPublicKeyRef(alias);
		abstractKey.setPrivateKeyRef("");

		CryptoKeyInfo cryptoKeyInfo = abstractKey.getInfo();
		cryptoKeyInfo.setBeginDate(certificate.getNotBefore());
		cryptoKeyInfo.setEndDate(certificate.getNotAfter());
		cryptoKeyInfo.setIdle(false);
		cryptoKeyInfo.setLockedCode(0);
		cryptoKeyInfo.setEncode(certificate.getEncoded());
		Session.getCoreManager().save(abstractKey);

		LOG.finest("crypto key info begin date='" + cryptoKeyInfo.getBeginDate() + "'");
		LOG.finest("crypto key info end date='" + cryptoKeyInfo.getEndDate() + "'");
	}

	/**
	 * Starts from the alias. For an X509Certificate it uses the subject DN name, or the
	 * principal's toString when that name is empty. For other keys it uses toString only if the
	 * key class overrides it and its package name contains "priretec"; a key from any other
	 * package keeps the alias as its name.
	 */
	protected String getKeyName(Key pubKey, String alias) throws Exception {
		String name = alias;
		if (pubKey instanceof X509Certificate) {
			Principal subject = ((X509Certificate) pubKey).getSubjectDN();
			name = subject.getName();
			if (name.length() == 0) {
				name = subject.toString();
			}
		} else {
			Class<?> keyClass = pubKey.getClass();
			// getMethod returns the public toString, whose declaring class is Object exactly when
			// no class in the hierarchy overrides it.
			Class<?> toStringClass = keyClass.getMethod("toString").getDeclaringClass();
			if (!toStringClass.equals(Object.class)) {
				String packageName = keyClass.getPackage().getName();
				if (packageName.indexOf("priretec") >= 0) {
					name = pubKey.toString();
				}
			}
		}
		return name;
	}

	/**
	 * Copies every certificate from the file store into a new memory store, then closes the file
	 * store in finally. The returned store is therefore not tied to the open file, and the caller
	 * must close it.
	 */
	protected MSCertificateStore loadSSTStore(File sstFile) {
		MSCertificateStore sst = MSCertificateStore.openFileStore(null, sstFile, false, true);
		try {
			MSCertificateStore memory = MSCertificateStore.openMemoryStore(null);
			List<MSCertificate> certificates = sst.getCertificateList();
			for (MSCertificate certificate : certificates) {
				memory.addCertificate(certificate);
			}
			return memory;
		} finally {
			sst.close();
		}
	}

	/**
	 * Backups go to a directory under the session home directory, named by sst.backup.directory or
	 * "sst_backup" by default. Older backups are pruned first, and then the current file is
	 * copied.
	 */
	protected void backupSSTFile(File sstFile) throws IOException {
		Properties config = Session.getSession().getConfig();
		File directory = new File(Session.getSession().getHomeDir(), config.getProperty(SST_BACKUP_DIRECTORY, "sst_backup"));
		directory.mkdirs();
		// Defaults to 30 days; a non-numeric setting throws NumberFormatException before any file
		// is deleted or copied.
		int lastDays = Integer.valueOf(config.getProperty(SST_BACKUP_LAST_DAYS, "30"));
		LOG.config(SST_BACKUP_LAST_DAYS + ": " + lastDays);
		Calendar calendar = Calendar.getInstance();
		// A lenient Calendar carries a day-of-year below 1 into the previous year: day 10 minus 30
		// days gives day -20, which lands in December of the year before.
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - lastDays);
		File[] toDelete = directory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Any file in the directory last modified before the cutoff is deleted, whatever
				// its name.
				return pathname.lastModified() < calendar.getTimeInMillis();
			}
		});
		for (File file : toDelete) {
			LOG.finest("deleting backup: '" + file + "'");
			file.delete();
		}
		// The current time in milliseconds is prefixed to the original file name, so repeated
		// backups in one directory get distinct names.
		File backupSSTFile = new File(directory, new Date().getTime() + sstFile.getName());
		LOG.finest("backupSSTFile='" + backupSSTFile + "'");
		CFile.copyFile(sstFile, backupSSTFile);
	}

	protected User getLoginUser(String loginUserName) throws SQLException {
		return Session.getCoreManager().getUserManager().getUserBySystemName(loginUserName);
	}

	/**
	 * A linear search for an exact name match; a name matching no algorithm raises
	 * EDBObjectNotFound.
	 */
	protected SignAlgorithm getSignAlgorithm(String name) throws EDBException {
		List<SignAlgorithm> signAlgorithmList = Session.getCoreManager().getSignManager().getSignAlgorithmList();
		for (SignAlgorithm algorithm : signAlgorithmList) {
			if (name.equals(algorithm.getName())) {
				return algorithm;
			}
		}
		throw new EDBObjectNotFound("SignAlgorithm with name '" + name + "' not found");
	}

	protected CryptoAlgorithm getCryptoAlgorithm(String name) throws EDBException {
		List<CryptoAlgorithm> cryptoAlgorithmList = Session.getCoreManager().getCryptoManager().getCryptoAlgorithmList();
		for (CryptoAlgorithm algorithm : cryptoAlgorithmList) {
			if (name.equals(algorithm.getName())) {
				return algorithm;
			}
		}
		throw new EDBObjectNotFound("CryptoAlgorithm with name '" + name + "' not found");
	}

	/**
	 * Returns the IDs of all certificates taken from attachments, in attachment order; a
	 * certificate found in several attachments is listed once per occurrence. The store file is
	 * backed up and saved only after every attachment is processed, so an exception part way
	 * through leaves the file on disk unchanged.
	 */
	protected List<String> registerCertificatesInCourierStore() throws SQLException, IOException {
		List<String> certificates = new ArrayList<String>();

		String storeName = Security.getProperty("MSCAPI.CertKeyStore.Name");
		File courierSSTFile = new File(storeName);
		LOG.finest("courierSSTFile='" + courierSSTFile + "'");
		MSCertificateStore courierStore = loadSSTStore(courierSSTFile);
		try {
			Iterator<Attach> attachIterator = document.getContent().getAttaches().iterator();
			while (attachIterator.hasNext()) {
				Attach attach = attachIterator.next();
				String fileName = (String) attach.getProperty(AttachParams.FileName.name());
				File attachSSTFile = null;
				// Attachments without a FileName property are skipped entirely.
				if (fileName != null) {
					try {
						// createTempFile rejects a prefix shorter than three characters with
						// IllegalArgumentException, so a very short attachment file name fails
						// here.
						attachSSTFile = File.createTempFile(fileName, ".cer");
						LOG.finest("attachSSTFile='" + attachSSTFile + "'");
						FileOutputStream outputStream = new FileOutputStream(attachSSTFile);
						try {
							attach.readData(outputStream);
						} finally {
							outputStream.close();
						}

						// An attachment that yields no bytes is treated as an error instead of as
						// an empty store.
						if (attachSSTFile.length() == 0) {
							throw new IOException("Нет файла вложения " + attach.getProperty("FileName") + ", являющегося хранилищем сертификатов.");
						}

						MSCertificateStore attachStore = MSCertificateStore.openFileStore(null, attachSSTFile, false, true);
						try {
							List<MSCertificate> attachMSCertificates = attachStore.getCertificateList();
							for (MSCertificate msCertificate : attachMSCertificates) {
								LOG.finest("registering msCertificate='" + msCertificate + "'");
								courierStore.addOrReplaceCertificate(msCertificate);
								certificates.add(msCertificate.getID());
							}
						} finally {
							attachStore.close();
						}
					} finally {
						// The temporary copy is removed whether or not the certificates were read
						// successfully.
						if (attachSSTFile != null && attachSSTFile.exists()) {
							attachSSTFile.delete();
						}
					}
				}
			}
			// The backup is taken before saving, so the previous content of the store survives the
			// overwrite.
			backupSSTFile(courierSSTFile);
			courierStore.saveToSST(courierSSTFile, true);
		} finally {
			courierStore.close();
		}
		return certificates;
	}

	/**
	 * Appends the level to the org's current list and writes the whole list back; unlike
	 * registerSignKeyForUser, it does not check for duplicates.
	 */
	protected void registerSignKeyLevelForOrg(SignKeyLevel signKeyLevel, Org org) throws SQLException {
		LOG.finest("registering SignKeyLevel '" + signKeyLevel + "' for org '" + org + "'");
		List<SignKeyLevel> signKeyLevelList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
		signKeyLevelList.add(signKeyLevel);
		Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, signKeyLevelList);
	}

	protected void registerSignKeyForUser(SignKey signKey, User user) throws SQLException {
		LOG.finest("registering SignKey '" + signKey + "' for user '" + user + "'");
		DBMS db = Session.getCoreManager().getDBMS();
		List<SignKey> userSignKeys = Session.getCoreManager().getSignManager().getSignKeysByUser(user);
		// A key the user already holds changes nothing and logs no history event.
		if (!userSignKeys.contains(signKey)) {
			userSignKeys.add(signKey);
			AccessManager.setAccess(db, "SignKey", user, userSignKeys);
			SystemHistoryEvent event = new SystemHistoryEvent(EventTypes.UserSignsAccessChange, signKey.getPublicKeyRef(), true, "добавлен");
			EventsHistory.getInstance().registerEvent(event);
		}
	}

	/**
	 * Drops each key whose certificate's notAfter is null or already past and logs an event for
	 * it. A key whose certificate is missing or unreadable is logged and kept. The resulting list
	 * is written back even when nothing was removed.
	 */
	protected void removeExpiredSignKeysForUser(User user) throws Exception {
		LOG.finest("removing expired SignKeys for user '" + user + "'");
		DBMS db = Session.getCoreManager().getDBMS();
		List<SignKey> userSignKeys = Session.getCoreManager().getSignManager().getSignKeysByUser(user);

		Iterator<SignKey> iterator = userSignKeys.iterator();
		while (iterator.hasNext()) {
			SignKey userSignKey = iterator.next();
			String alias = userSignKey.getPublicKeyRef();
			try {
				X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
				if (certificate == null) {
					throw new NullPointerException("certificate not found '" + alias + "'");
				}
				Date notAfter = certificate.getNotAfter();
				LOG.finest("SignKey '" + userSignKey + "'");
				if (notAfter == null || notAfter.before(new Date())) {
					iterator.remove();
					SystemHistoryEvent event = new SystemHistoryEvent(EventTypes.UserSignsAccessChange, userSignKey.getPublicKeyRef(), true, "удален");
					EventsHistory.getInstance().registerEvent(event);
				}
			} catch (Exception e) {
				LOG.severe("SignKey '" + userSignKey + "' alias '" + alias + "'", e);
			}
		}

		AccessManager.setAccess(db, "SignKey", user, userSignKeys);
	}

	/**
	 * For each map entry, replaces the document type's SignVariant access with the listed
	 * variants; a null name array grants an empty list.
	 */
	protected void registerDocTypesSignVariants() throws SQLException {
		LOG.finest("registering DocType SignVariant '" + docTypesSignVariants + "'");
		if (docTypesSignVariants == null) {
			return;
		}
		for (java.util.Map.Entry<String, String[]> entry : docTypesSignVariants.entrySet()) {
			String docTypeName = entry.getKey();
			String[] signVariantNames = entry.getValue();

			DocType docType = Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName(docTypeName);

			Vector<SignVariant> signVariants = new Vector<>();
			if (signVariantNames != null) {
				for (String signVariantName : signVariantNames) {
					SignVariant signVariant = Session.getCoreManager().getSignManager().getSignVariantByName(signVariantName);
					signVariants.add(signVariant);
				}
			}

			DBMS db = Session.getCoreManager().getDBMS();
			AccessManager.setAccess(db, "SignVariant", docType, signVariants);
		}
	}
}
