/*
 * Checks each row of a configured table and reports a failure for every row whose check field is
 * not the value руководитель, unless that row has no info value. The row's info value, followed by
 * a semicolon, is the failure message.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Iterator;

import org.w3c.dom.Element;

public class CheckSignLevel extends AbstractCheckProc {

	public CheckSignLevel() {
		super("Проверка уровня подписи");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		tableName = xnode.getAttribute("table");
		checkField = xnode.getAttribute("checkField");
		infoField = xnode.getAttribute("infoField");

	}

	public void checkDoc(DocContent dc) throws ECheckFailed {
		IDocTable table = dc.getTable(tableName);
		if (table == null)
		{
			return;
		} 
		else
		{			
			Iterator it = table.getRows();
			while (it.hasNext()) 
			{
				ITableRow trows = (ITableRow) it.next();
				if(trows != null)
				{
					vl = trows.getValue(checkField);
					// Because && binds tighter than ||, a row is skipped when its check value
					// matches or when its info field is null.
					if (vl != null
							&& vl.equals("руководитель")
							|| trows.getValue(infoField) == null)
						continue;
					fail(dc, trows.getValue(infoField).toString() + ";");
				}			
			}
		}
	}

	/**
	 * Shared by all rows and calls; it keeps the last value read until the next row overwrites it.
	 */
	Object vl = null;
	private String tableName;
	private String checkField;
	private String infoField;
}
