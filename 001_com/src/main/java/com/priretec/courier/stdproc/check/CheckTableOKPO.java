/*
 * Checks that each row of a configured table holds an OKPO value of 8 to 14 digits in its check
 * column. The table and column names come from the node attributes "table", "checkField" and
 * "infoField". For each row that fails, fail is called with that row's info value followed by ";".
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Iterator;

import org.w3c.dom.Element;

public class CheckTableOKPO extends AbstractCheckProc {

    public static String patternSystemName =  "\\d{8,14}";
    private String tableName;
    private String checkField;
    private String infoField;
    
	public CheckTableOKPO() {
		super("Проверка ОКПО в таблице");
	}
	
	@Override
	public void init(Element xnode){
		super.init(xnode);
		this.tableName = xnode.getAttribute("table");
		this.checkField = xnode.getAttribute("checkField");
		this.infoField = xnode.getAttribute("infoField");
	}

	public void checkDoc(DocContent dc) throws ECheckFailed {
		IDocTable table = dc.getTable(this.tableName);
		if(table == null) {
			return;
		}
		Iterator iter = table.getRows();
		while (iter.hasNext()) {
			ITableRow row = (ITableRow) iter.next();
			if(row == null) {
				continue;
			}
			String value = (String) row.getValue(this.checkField);
			// matches requires the whole string to be digits: "12345678" passes, while "1234567"
			// and "1234 5678" fail. A row whose info cell is null is skipped even when its value
			// is bad.
			if((value != null && value.matches(patternSystemName))
					|| row.getValue(this.infoField) == null){
				continue;
			}
			
			fail(dc, row.getValue(this.infoField).toString()+";");
		}
	}
}
