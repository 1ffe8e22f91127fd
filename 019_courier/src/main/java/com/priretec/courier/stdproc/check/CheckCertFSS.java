/*
 * Checks that each certificate id in a configured document table refers to a certificate in the
 * MSCertKeyStore keystore that carries the FSS OIDs. init reads the table name and the isCheckOID
 * flag from the XML node. When the flag is on and the keystore can be created, checkDoc walks the
 * table rows and calls fail for each id that checkCert rejects. It reads the id from the column
 * named by the inherited fieldName.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.FSSUtils;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;

import java.security.KeyStore;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Проверка что сертификат пригоден для отчетности в ФСС
 */
public class CheckCertFSS extends AbstractCheckProc {

	public String table;
	private boolean isCheckOID;

	public CheckCertFSS() {
		super("Проверка сертиификатов в таблице");
	}

	public void init(Element xnode) {
		table = xnode.getAttribute("table");
		// DOM getAttribute returns an empty string for a missing attribute, so an absent
		// isCheckOID means false and turns the whole check off.
		isCheckOID = xnode.getAttribute("isCheckOID").equalsIgnoreCase("true");
		super.init(xnode);
	}

	@Override
	public void checkDoc(DocContent doc) throws ECheckFailed {
		if (!isCheckOID) {
			return;
		}

		KeyStore keyStore = null;
		try {
			keyStore = KeyStore.getInstance("MSCertKeyStore");
			keyStore.load(null);
		} catch (Exception ex) {
			// хранилище недоступно - сертификаты не проверяем
		}
		// keyStore is null here only when getInstance threw, and the document then passes without
		// any row being inspected.
		if (keyStore == null) {
			return;
		}
		
		IDocTable tbl = doc.getTable(table);
		Iterator iIter = tbl.getRows();
		while (iIter.hasNext()) {
			ITableRow row = (ITableRow) iIter.next();
			String certId = (String) row.getValue(fieldName);
			// Rows with no certificate id are skipped rather than failed.
			if (certId != null && !checkCert(keyStore, certId))
				fail(doc, table, "Сертификат страхователя: " + row.getValue("CERT_NAME") + " (" + certId + ") не может использоваться для сдачи отчетности в ФСС");
		}
	}
	
    /**
     * Looks the certificate up by alias and accepts it only if it exists and passes
     * FSSUtils.checkCertOid; any exception, including a cast failure for a non-MSCertificate
     * entry, counts as rejection.
     */
    public boolean checkCert(KeyStore keyStore, String certId) {
        try {
        	MSCertificate msCert = (MSCertificate) keyStore.getCertificate(certId);
        	if (msCert != null && FSSUtils.checkCertOid(msCert))
        		return true;
			return false;
        } catch (Exception ex) {
            return false;
        }
    }

}
