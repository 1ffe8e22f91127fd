/*
 * For each row of a configured table, compares the INN in the subject DN of the certificate the
 * row names with the document's INN field, and fails the check on any mismatch. checkDoc opens the
 * MSCertKeyStore once and passes it to checkCert for each row. checkCert stores the extracted INN
 * in innFromOid, and checkDoc then reads that field to build the message, so the two calls must
 * stay in that order.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.EgrulUtils;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.util.Msg;

import java.security.KeyStore;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Проверка совпадения ИНН в сертификатах таблицы с ИНН документа.
 */
public class CheckCertEGRUL extends AbstractCheckProc {

	public String table;
	public String docFieldInn = "INN";
	public String innFromOid;

	public CheckCertEGRUL() {
		super("Проверка сертификатов в таблице");
	}

	@Override
	public void init(Element xnode) {
		table = xnode.getAttribute("table");
		super.init(xnode);
	}

	public void checkDoc(DocContent dc) throws ECheckFailed {
		// KeyStores
		KeyStore mscapiKS = null;
		// set KeyStores
		try {
			// MSCAPI KeyStore
			mscapiKS = KeyStore.getInstance("MSCertKeyStore");
			mscapiKS.load(null);
		} catch (Exception e) {
		}
		// Only a failed getInstance leaves the store null and skips the whole check; if load
		// throws, the store is already non-null and the rows are still checked.
		if (mscapiKS == null) {
			return;
		}

		IDocTable table = dc.getTable(this.table);

		Iterator<ITableRow> iRows = table.getRows();

		while (iRows.hasNext()) {
			ITableRow iRow = iRows.next();

			// get cert Name
			String certIdStr = (String) iRow.getValue(fieldName);
			// Rows with no certificate id are skipped rather than failed.
			if (certIdStr == null) {
				continue;
			}
			if (!checkCert(mscapiKS, certIdStr, dc.getField(docFieldInn).getValue())) {
				Msg.logMessage("Несовпадение ИНН в сертификате " + iRow.getValue("CERT_NAME") + " (" + innFromOid
						+ ") " + " с введенным ИНН!");
				fail(dc, this.table, "Несовпадение ИНН в сертификате " + iRow.getValue("CERT_NAME") + " ("
						+ innFromOid + ") " + " с введенным ИНН!");
			}
		}
	}

	public boolean checkCert(KeyStore ks, String certName, String docInn) {
		try {
			MSCertificate cert = (MSCertificate) ks.getCertificate(certName);
			// Any exception, such as a failed cast or lookup, makes the row count as a mismatch.
			innFromOid = EgrulUtils.getOIDFromCertSubjectDN(cert, "OID.1.2.643.3.131.1.1");
			if (cert != null && innFromOid != null && innFromOid.equals(docInn)) {
				return true;
			}
			return false;

		} catch (Exception e) {
			return false;
		}
	}
}
