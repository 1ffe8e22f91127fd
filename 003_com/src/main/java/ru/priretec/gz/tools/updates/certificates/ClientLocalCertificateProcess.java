/*
 * Registers certificates for a local user named in the document's LoginUser field. A newly created
 * sign key gets the document's sign level for the current local org, is granted to that user, and
 * triggers registration of the document type sign variants. An already registered key is only
 * granted to the user. After the base run, the user's expired keys are removed.
 */
package ru.priretec.gz.tools.updates.certificates;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.util.EDBObjectNotFound;

import ru.priretec.clf.Log;

public class ClientLocalCertificateProcess extends CertificateProcess {

	private static final Log LOG = Log.getLogger(ClientLocalCertificateProcess.class.getName());

	protected User loginUser;

	@Override
	protected void initialize(Document document) throws Exception {
		super.initialize(document);
		String loginUserName = document.getContent().field("LoginUser").getStringValue();
		loginUser = getLoginUser(loginUserName);
		LOG.finest("loginUser='" + loginUser + "'");
	}

	@Override
	public void execute(Document document) throws Exception {
		super.execute(document);

		// Must run after super.execute, because removal reads certificates from the keyStore that
		// execute sets.
		removeExpiredSignKeysForUser(loginUser);
	}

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
			registerLocalSignKey(signKey);
		} else {
			// Even when the key already exists, the login user is granted it, so a user can gain
			// access to a key registered earlier.
			registerSignKeyForUser(signKey, loginUser);
		}
	}

	protected void registerLocalSignKey(SignKey signKey) throws Exception {
		LOG.finest("registering local signKey='" + signKey + "'");

		SignKeyLevel signKeyLevel = new SignKeyLevel(signKey, signLevel);
		LocalOrg localOrg = Session.getSession().getCurrentOrg();
		registerSignKeyLevelForOrg(signKeyLevel, localOrg);
		registerSignKeyForUser(signKey, loginUser);
		// Runs once for each new key, so with several new certificates the same sign variant
		// access is written repeatedly.
		registerDocTypesSignVariants();
	}
}
