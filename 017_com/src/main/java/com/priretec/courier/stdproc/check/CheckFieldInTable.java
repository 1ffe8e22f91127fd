/*
 * Collects the info-column value of each row in a configured table whose checked column is null or
 * empty, and fails the document once with all of them joined. init reads only the table,
 * checkField and infoField attributes.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * <b>CheckFieldInTable</b> - Сравнение полей.<br>
 */
public class CheckFieldInTable extends AbstractCheckProc 
{
	private String tableName;//Таблица
	private String checkField;//Проверяемое поле
	private String infoField;//Поле для информации
	private String ErrType = "";
	private String[] AttType;
	private String[] AttTypeName;
	private String nm;
	private Vector att;
	private String field1;
	private String field2;
	
	/**
	 * Конструктор класса.
	 */
	public CheckFieldInTable() 
	{
		super("Сравнение полей");
	}
	
    public void init(Element  xnode)
    {
        super.init(xnode);
        this.tableName = xnode.getAttribute("table");
        this.checkField = xnode.getAttribute("checkField");
        this.infoField = xnode.getAttribute("infoField");
    }
    
    public void checkDoc(DocContent dc) throws ECheckFailed 
    {
		String value2 = "";
		// Accumulates one entry per offending row and stays empty when every row passes.
		String error = "";
		IDocTable table = dc.getTable(this.tableName);
		// A missing table passes the check.
		if (table != null)
		{
			Iterator rows = table.getRows();
			while (rows.hasNext())
			{
				ITableRow current = (ITableRow) rows.next();
				if (current != null)
				{
					Object vl = current.getValue(this.checkField);//значение 1
					// Only null or exactly "" counts as empty, so a whitespace-only value passes.
					if (vl == null || vl.equals(""))
					{
						// String.valueOf is used on the info value, so a null infoField is written
						// as "null".
						error += String.valueOf(current.getValue(infoField)) + ";";
					}
				}
			}
			// The failure is raised once, after the whole table has been scanned; rows with info
			// values R1 and R3 and empty checked columns give "R1;R3;".
			if (!error.equals(""))
			{
			    fail(dc, error);
			}
		}
	}
}
