/*
 * Runs only when a configured field holds a configured value, and checks that the external
 * organisation named by system name in the inherited fieldName field has certificates in the
 * default store. getCertsExternalOrg gathers all of that organisation's sign and encryption key
 * references without checking their dates. It then matches them against store certificate IDs and
 * returns the matching certificate property objects. checkDoc passes when that list is non-empty
 * and otherwise calls fail with fieldName.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class CheckCertUPFR extends AbstractCheckProc {
	public String checkfield;
	public String checkvalue;
	
	public CheckCertUPFR() {
		super("Проверка сертификата УПФР");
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
		// The check is skipped unless the checkfield value equals checkvalue exactly, and an empty
		// organisation field also passes.
		if (!checkval.equals(checkvalue))
			return;
		value = doc.getField(fieldName).getValue();
		if (value == null || value.length() == 0)
			return;
		try {
			ExternalOrg upfr = 
					Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(value);
			certList = getCertsExternalOrg(upfr);
			if (certList != null && !certList.isEmpty())
				return;
		} catch (Exception e) {
			throw new ECheckFailed(e);
		}
		fail(doc, fieldName);
	}
	
	
	
	public List getCertsExternalOrg(Org org) throws Exception {
		List certList = new ArrayList();
		MSCertificateStore courierStore = null;
		Map signKeyRefList = new HashMap();
		List cryptoKeyRefList = new ArrayList();
		List sk_list = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
		// An organisation with no sign keys or no encryption keys yields null, which checkDoc
		// reports as failure.
		if (sk_list.isEmpty())
			return null;
		for (Iterator iterator = sk_list.iterator(); iterator.hasNext();) {
			SignKeyLevel skLevel = (SignKeyLevel) iterator.next();
			signKeyRefList.put(skLevel.getKey().getPublicKeyRef(), skLevel.getLevel().getName());
		}
	
		List ck_list = Session.getCoreManager().getCryptoManager().getCryptoKeyList(org);
		if (ck_list.isEmpty())
			return null;
		for (Iterator iterator = ck_list.iterator(); iterator.hasNext();) {
			CryptoKey cryptoKey = (CryptoKey) iterator.next();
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
				// A certificate that matches both a sign key and a crypto key is filled by both
				// branches into one object. addCerts makes sure each ID is added only once.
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
			// The warning reports a key reference that has no certificate in the store. The
			// partial list is still returned, so one matching certificate is enough to pass.
			if (!addCerts.containsAll(signKeyRefList.keySet()) || !addCerts.containsAll(cryptoKeyRefList))
				MsgBox.showErrorMessage("Отсутствует один из сертификатов клиента", null);
	
		} finally {
			if (courierStore != null)
				courierStore.close();
		}
		
		return certList;
	}
}
