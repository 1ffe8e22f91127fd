/*
 * Fails the check when the table named by the "table" attribute holds more than one row, so at
 * most one signing key can be assigned.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

/**
 * Проверка числа сертификатов в таблице.
 */
public class CheckCertCountEGRUL extends AbstractCheckProc {
	
	public String table; 

	public CheckCertCountEGRUL() {
		super("Проверка количества сертиификатов в таблице");
	}

	@Override
	public void init(Element xnode){
		// The table name is read before the parent init runs.
		table = xnode.getAttribute("table"); 
		super.init(xnode);
	}

	@Override
	public void checkDoc(DocContent dc) throws ECheckFailed {
		IDocTable t = dc.getTable(table);
		// Zero or one row passes; two or more rows fail.
		if (t.getRowCount() > 1) {
			fail(dc,table,"Должен быть назначен только один ключ подписи!");
		}
		
	}
}
