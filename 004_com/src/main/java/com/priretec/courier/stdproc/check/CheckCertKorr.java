/*
 * Runs only when a configured field holds a configured value, and checks that a correspondent
 * organisation has usable certificates. checkDoc takes the current session organisation when the
 * inherited fieldName is empty; otherwise it takes the external organisation whose system name is
 * in that field. getCertsOrg keeps the sign and encryption keys that are valid today and matches
 * their public-key references against certificate IDs in the default store. It returns the matches
 * only when both kinds of valid key exist, and a null or empty result leads to fail with
 * fieldName.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.action.docedit.proc.utils.CertPropertyObject;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.MsgBox;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class CheckCertKorr extends AbstractCheckProc {
	/**
	 * The check runs only when the document's checkfield value equals checkvalue exactly.
	 */
	public String checkfield;
	public String checkvalue;
	
	public CheckCertKorr() {
		super("Проверка сертификатов корреспондентов");
	}
	
	@Override
	public void init(Element element) {
		super.init(element);
		checkfield = element.getAttribute("checkfield");
		checkvalue = element.getAttribute("checkvalue");
	}
	

	
	public void checkDoc(DocContent doc) throws ECheckFailed {
		List certList;
		String value;
		String checkval = doc.getField(checkfield).getValue();
		if (!checkval.equals(checkvalue))
			return;
		try {
			if (fieldName.equals(""))
				certList = getCertsOrg(Session.getSession().getCurrentOrg());
			else {
				value = doc.getField(fieldName).getValue();
				// An empty organisation field passes without any certificate lookup.
				if (value == null || value.length() == 0)
					return;
				ExternalOrg upfr = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(value);
				certList = getCertsOrg(upfr);
			}
			if (certList != null && !certList.isEmpty())
				return;
		} catch (Exception e) {
			// Lookup or store errors become ECheckFailed rather than a fail report.
			throw new ECheckFailed(e);
		}
		fail(doc, fieldName);
	}

	public List getCertsOrg(Org org) throws Exception {
		boolean isExistValidSignKey = false;
		boolean isExistValidCryptoKey = false;
		
		List certList = new ArrayList();
		MSCertificateStore courierStore = null;
		Map signKeyRefList = new HashMap();
		List cryptoKeyRefList = new ArrayList();
		List sk_list = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
		// A missing sign-key or crypto-key list returns null at once, which checkDoc treats as
		// failure.
		if (sk_list.isEmpty())
			return null;
		for (Iterator iterator = sk_list.iterator(); iterator.hasNext();) {
			SignKeyLevel skLevel = (SignKeyLevel) iterator.next();
			try {
				// A key whose certificate fails validation against the current date is skipped and
				// does not set the valid-key flags.
				skLevel.getKey().getInfo().validate(new Date());
			} catch (CertificateException e) {
				continue;
			}
			isExistValidSignKey = true;
			signKeyRefList.put(skLevel.getKey().getPublicKeyRef(), skLevel.getLevel().getName());
		}
		
		List ck_list = Session.getCoreManager().getCryptoManager().getCryptoKeyList(org);
		if (ck_list.isEmpty())
			return null;
		for (Iterator iterator = ck_list.iterator(); iterator.hasNext();) {
			CryptoKey cryptoKey = (CryptoKey) iterator.next();
			try {
				cryptoKey.getInfo().validate(new Date());
			} catch (CertificateException e) {
				continue;
			}
			isExistValidCryptoKey = true;
			cryptoKeyRefList.add(cryptoKey.getPublicKeyRef());
		}
		try {
			courierStore = MSCertificateStore.openDefaultStore();
			List courierCertList = courierStore.getCertificateList();
			List addCerts = new ArrayList();
			String certID;
			MSCertificate cert;
			int count = 0;

			for (Iterator it = courierCertList.iterator(); it.hasNext();) {
				cert = (MSCertificate) it.next();
				// A new property object is made for each store certificate. When the ID is both a
				// sign-key and a crypto-key reference, both branches fill the same object, which
				// is added once with the sign level and the active flag.
				CertPropertyObject certProperty = new CertPropertyObject();
				certID = cert.getID();
				if (signKeyRefList.containsKey(certID)) {
					certProperty.setMSCert(cert);
					certProperty.setSignLeavel((String) signKeyRefList.get(certID));
					if (cryptoKeyRefList.contains(certID))
						certProperty.setCertActiv("true");
					if (!addCerts.contains(certID)) {
						certList.add(certProperty);
						addCerts.add(certID);
						count++;
					}
				}
				if (cryptoKeyRefList.contains(certID)) {
					certProperty.setMSCert(cert);
					certProperty.setCertActiv("true");
					if (!addCerts.contains(certID)) {
						certList.add(certProperty);
						addCerts.add(certID);
						count++;
					}
				}
			}
			// The warning fires when any valid key reference has no certificate in the store. It
			// does not change the returned list.
			if (!addCerts.containsAll(signKeyRefList.keySet()) || !addCerts.containsAll(cryptoKeyRefList))
				MsgBox.showErrorMessage("Отсутствует один из сертификатов корреспондента", null);
		} finally {
			if (courierStore != null)
				courierStore.close();
		}
		if (isExistValidSignKey && isExistValidCryptoKey)
			return certList;
		else
			return null;
	}
}
