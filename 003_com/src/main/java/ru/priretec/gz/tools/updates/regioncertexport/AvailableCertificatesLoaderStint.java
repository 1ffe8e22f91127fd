/*
 * Builds the list of certificates that the export can offer and stores it on the shared
 * RegionCertExportTask. It first copies every entry of the configured crypto properties file into
 * java.security.Security. It then opens a keystore, first without a password and then, if that
 * fails, with one asked from the user. Each alias in the keystore becomes a Certificate bean
 * holding the alias, its X.509 certificate and the configured signature algorithm name.
 */
package ru.priretec.gz.tools.updates.regioncertexport;

import com.priretec.crypto.jca.provider.mscapi.MSCertPublicKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import ru.priretec.gz.tools.updates.beans.Certificate;
import ru.priretec.gz.tools.util.Messages;
import ru.priretec.gz.tools.util.ui.UIUtil;

public class AvailableCertificatesLoaderStint extends AbstractStint {

	private RegionCertExportTask task;

	public AvailableCertificatesLoaderStint(RegionCertExportTask task) {
		this.task = task;
	}

	@Override
	public void execute() throws Exception {
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.regioncertexport.AvailableCertificatesLoaderStint"), 0);

		List<Certificate> availableCertificates = new ArrayList<Certificate>();

		// Runs before initializeKeyStore, so the keystore is created with these security
		// properties already set.
		Properties cryptoConfig = new ConfigProp(task.getConfig().getProperty("regioncertexport.cryptoconfig"));
		Enumeration keys = cryptoConfig.keys();
		while(keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			Security.setProperty(key, cryptoConfig.getProperty(key));
		}

		KeyStore keyStore = initializeKeyStore();
		String signatureAlgorithmName = task.getConfig().getProperty("regioncertexport.signarurealgorithm");

		Enumeration aliases = keyStore.aliases();
		while(aliases.hasMoreElements()) {
			String alias = (String)aliases.nextElement();
			// The key is read with a null password and cast to MSCertPublicKey; an entry holding
			// any other key type raises ClassCastException and aborts the whole stage.
			Key key = keyStore.getKey(alias, null);
			MSCertPublicKey msCertPublicKey = (MSCertPublicKey)key;
			MSCertificate msCertificate = msCertPublicKey.getCertificate();
			X509Certificate x509Certificate = msCertificate.getJCACertificate();
			// Every certificate gets the same algorithm name, read once above from the property
			// key spelled as it stands.
			Certificate certificate = new Certificate(alias, x509Certificate, signatureAlgorithmName);
			availableCertificates.add(certificate);
		}

		// The list reaches the task only after all aliases were read; an empty keystore gives an
		// empty list, not null.
		task.setAvailableCertificates(availableCertificates);
	}

	@Override
	public int totalStages() {
		return 1;
	}

	/**
	 * Any failure of the password-less attempt leads to a prompt and a second attempt, whose
	 * exception propagates to execute.
	 */
	private KeyStore initializeKeyStore() throws Exception {
		try {
			return getKeyStore(null);
		} catch (Exception e) {
			return getKeyStore(UIUtil.getPassword(Messages.getMessage("ru.priretec.gz.tools.updates.regioncertexport.AvailableCertificatesLoaderStint.ToRepository")));
		}
	}

	/**
	 * The keystore type comes from regioncertexport.publickeystore, falling back to
	 * KeyStore.getDefaultType() when that property is null or empty; load(null, password)
	 * initialises it without an input stream.
	 */
	private KeyStore getKeyStore(char[] password) throws Exception {
		String publicKeyStore = task.getConfig().getProperty("regioncertexport.publickeystore");
		try {
			KeyStore keyStore;

			if(publicKeyStore != null && publicKeyStore.length() != 0) {
				keyStore = KeyStore.getInstance(publicKeyStore);
			} else {
				keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			}
			keyStore.load(null, password);

			return keyStore;

		} catch (Exception e) {
			Throwable cause = e.getCause();

			// A KeyManagementException wrapped as the cause is rethrown on its own, so callers see
			// it directly; any other failure is rethrown unchanged.
			if(cause instanceof KeyManagementException) {
				throw (KeyManagementException)cause;
			} else {
				throw e;
			}
		}
	}
}
