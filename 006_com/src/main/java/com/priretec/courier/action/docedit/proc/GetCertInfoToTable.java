/*
 * Variant of certificate selection that appends the chosen certificate to a document table instead
 * of plain fields. writeField first requires the certificate's issuing organization to be
 * verified. It then skips certificates whose ID is already in the table. Only ID and issuer are
 * written, into a new last row. The table name comes from the configuration's "docTableName"
 * attribute.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.crypto.CertificateCenterVerifer;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.FieldNames;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;

import java.util.Iterator;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

public class GetCertInfoToTable extends GetCertInfo {

	public String tableName;

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		tableName = xnode.getAttribute("docTableName");
	}

	@Override
	public void writeField(MSCertificate msCertificate, DocContent dc) {
		boolean certValid = false;
		try {
			// A verification exception is logged and treated the same as a failed verification,
			// leaving certValid false.
			certValid = new CertificateCenterVerifer().ensureMyOrganization(msCertificate);
		} catch (Exception e) {
			Log.error("Ошибка проверки валидности сертификата", e);
		}				

		if (!certValid)	{
			JOptionPane.showMessageDialog(null, "Неизвестная организация, выдавшая сертификат!");
			return; // ничего не делать
		}

		IDocTable table = dc.getTable(tableName);
		Iterator<ITableRow> it = table.getRows();
		while (it.hasNext()) {
			ITableRow row = it.next();
			// Compares against the ID column of each existing row; a match ends without adding
			// anything.
			if (msCertificate.getID().equals(row.getValue(fields.get(FieldNames.REG_INFO_CERT_ID)))) {
				return; // если сертификат уже есть в таблице, то не добавляем еще раз
			}
		}
		table.addRow();
		// addRow appends at the end, so the new row's index is rowCount - 1; for a table that had
		// 2 rows, values go to row 2.
		int rowCount = table.getRowCount();
		table.setValue(msCertificate.getID(), rowCount - 1, fields.get(FieldNames.REG_INFO_CERT_ID));
		table.setValue(CommonCryptoUtil.getCertIssuer(msCertificate), rowCount - 1, fields.get(FieldNames.REG_INFO_CERT_NAME));
	}
	
}
