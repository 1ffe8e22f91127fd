/*
 * Registers certificates of external document exchange participants. It changes sign key
 * registration only: a newly created sign key is also given the document's sign level for the
 * external org named in the document attributes, while keys already registered are left untouched.
 */
package ru.priretec.gz.tools.updates.certificates;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.util.EDBObjectNotFound;

import ru.priretec.clf.Log;

/**
 * Регистрация сертификатов внешних участников документооборота.
 */
public class ClientExternalCertificateProcess extends CertificateProcess {

	private static final Log LOG = Log.getLogger(ClientExternalCertificateProcess.class.getName());

	@Override
	protected void registerSignKey(String alias) throws Exception {
		LOG.finest("registering signKey='" + alias + "'");

		keyStore = signAlgorithm.getKeyStore();

		SignKey signKey = null;
		try {
			signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(alias, signAlgorithm.getAlgName(), signAlgorithm.getProvider());
		} catch (EDBObjectNotFound e) {
		}
		if (signKey == null) {
			hasUnregisteredSignKey = true;

			signKey = new SignKey();
			signKey.setAlgorithm(signAlgorithm);
			registerAbstractKey(signKey, alias);
			registerExternalSignKey(signKey);
		}
	}

	/**
	 * The org is resolved by the system name taken from the document attributes, and signLevel
	 * comes from initialize, so the new level pairs the new key with that level.
	 */
	protected void registerExternalSignKey(SignKey signKey) throws Exception {
		LOG.finest("registering external signKey='" + signKey + "'");

		SignKeyLevel signKeyLevel = new SignKeyLevel(signKey, signLevel);
		String documentOrgSystemname = document.getAttributes().getOrg();
		ExternalOrg documentOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(documentOrgSystemname);
		registerSignKeyLevelForOrg(signKeyLevel, documentOrg);
	}
}
