/*
 * Fails when the configured document table has no rows, reporting under the table name with an
 * empty message.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckEmptyTableField extends AbstractCheckProc {
	
	/** Имя таблицы */
	private String table;
	
	/**
	 * Конструктор
	 */
	public CheckEmptyTableField() {
		super("Проверка таблицы на пустоту");
	}
	
	/** {@inheritDoc} */
	public void init(final Element xnode) {
		table = xnode.getAttribute("table");
		super.init(xnode);
	}
	
	/** {@inheritDoc} */
	public void checkDoc(final DocContent doc) throws ECheckFailed {
		// getTable is dereferenced directly, so the table named by the "table" attribute must
		// exist in the document.
		if(doc.getTable(table).isEmpty()){
			fail(doc, table, "");
		}
	}
}
