/*
 * Verifies that each row of the encryption-key table has a matching stamp among the signature-key
 * rows that carry a level. The table and field names come from the configuration element in init,
 * which must run before checkDoc.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

public class CheckSignKeyForCryptoKey extends AbstractCheckProc {

	public CheckSignKeyForCryptoKey() {
		super(
				"Проверка на существование ключа подписи, соответствующего выбранному ключу шифрования");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		// The s prefix names the signature-key table and its columns, and the c prefix names the
		// encryption-key table and its column, as checkDoc uses them.
		sTableName = xnode.getAttribute("stable");
		cTableName = xnode.getAttribute("ctable");
		sStampField = xnode.getAttribute("sstamp");
		cStampField = xnode.getAttribute("cstamp");
		sLevelField = xnode.getAttribute("slevel");

	}

	public void checkDoc(DocContent dc) throws ECheckFailed {
		Map<String, String> signKeyLevelMap = new HashMap<String, String>();
		IDocTable sTable = dc.getTable(sTableName);
		IDocTable cTable = dc.getTable(cTableName);
		// Without an encryption-key table there is nothing to match, so the check returns without
		// failing.
		if (cTable == null)
		{
			return;
		} 
		else
		{			
			Iterator itCryptoKey = cTable.getRows();
			while (itCryptoKey.hasNext()) 
			{
				ITableRow cTableRows = (ITableRow) itCryptoKey.next();
				if(cTableRows != null)
				{
					Object cStampValue = cTableRows.getValue(cStampField);
					String cStamp = cStampValue == null ? null : cStampValue.toString();
					
					// Every encryption-key row fails here when the signature table is absent or
					// has no rows.
					if(sTable == null || sTable.getRowCount() <= 0)
					{
						fail(dc, "Выбранный ключ шифрования не соответствует ни одному ключу подписи;");
					}
					else 
					{
						Iterator itSignKey = sTable.getRows();
						while (itSignKey.hasNext()) 
						{
							ITableRow sTableRows = (ITableRow) itSignKey.next();
							// Only signature rows with a non-null, non-empty level enter the map,
							// keyed by stamp. For example, row A with level 1 and row B with an
							// empty level give the map {A: 1}, so an encryption stamp B fails.
							if(sTableRows.getValue(sLevelField) != null && !sTableRows.getValue(sLevelField).toString().equals(""))
								signKeyLevelMap.put(sTableRows.getValue(sStampField).toString(), sTableRows.getValue(sLevelField).toString());
						}
						if(!signKeyLevelMap.containsKey(cStamp))
						{
							fail(dc, "Выбранный ключ шифрования не соответствует ни одному ключу подписи;");
						}
					}
				}			
			}
		}
	}

	private String sTableName;
	private String cTableName;
	private String sStampField;
	private String cStampField;
	private String sLevelField;
}
