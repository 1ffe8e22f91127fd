/*
 * Collects certificates from every store that MSCertificateStore.openStores returns into a map
 * keyed by certificate ID, optionally keeping only those that FSSUtils.checkCertOid accepts; init
 * reads the switch for that filter from the configuration element.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.util.FSSUtils;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class GetCertInfoToTableFSS extends GetCertInfoToTable {
	private boolean isCheckOID;

	public void init(Element xnode) {
		super.init(xnode);
		// Only the text "true", in any letter case, turns the OID filter on; a missing attribute
		// reads as empty and leaves it off.
		isCheckOID = xnode.getAttribute("isCheckOID").equalsIgnoreCase("true");
	}

	protected Map<String, MSCertificate> getCertificateByStore() {
		Map<String, MSCertificate> certInfos = new HashMap<String, MSCertificate>(1);
		List<MSCertificateStore> stores = MSCertificateStore.openStores();
		for (MSCertificateStore store : stores) {
			for (MSCertificate msCertificate : store.getCertificateList()) {
				if (isCheckOID) {
					if (isCheckOID && FSSUtils.checkCertOid(msCertificate)) {
						// Certificates sharing an ID overwrite each other, so the last one found
						// across the stores wins.
						certInfos.put(msCertificate.getID(), msCertificate);
					}
				} else {
					certInfos.put(msCertificate.getID(), msCertificate);
				}
			}
		}
		return certInfos;
	}

}
