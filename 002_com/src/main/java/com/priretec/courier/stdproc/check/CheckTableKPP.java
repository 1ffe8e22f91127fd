/*
 * Validates one column of a document table row by row against the regular expression in "pattern".
 * A row fails when its checkField value is null or does not match, and the failure reports that
 * row's infoField value followed by ";". A missing table and null rows are ignored.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * 
 * Проверка таблицы на корректность
 *
 */
public class CheckTableKPP extends AbstractCheckProc {
	
	private String tableName;
	public String pattern;
	private String checkField;
	private String infoField;

	
	public CheckTableKPP() {
		super("Проверка КПП в таблице");
	}
	
	public void init(Element xnode) {
		super.init(xnode);
		tableName = xnode.getAttribute("table");
		checkField = xnode.getAttribute("checkField");
		infoField = xnode.getAttribute("infoField");
		pattern = xnode.getAttribute("pattern");
	}
	
	public void checkDoc(DocContent dc) throws ECheckFailed {
		IDocTable table = dc.getTable(tableName);
		if(table != null) {
			Iterator<ITableRow> rows = table.getRows();
			while (rows.hasNext()) {
				ITableRow current = rows.next();
				if(current != null) {
					String value = (String)current.getValue(checkField);
					// String.matches needs the whole value to match the pattern. An invalid row
					// whose infoField is null is passed over without failing.
					if((value == null || !value.matches(pattern)) && current.getValue(infoField)!= null)
					fail(dc, current.getValue(infoField).toString() + ";");
						
				}
			}
		}
	}
}
