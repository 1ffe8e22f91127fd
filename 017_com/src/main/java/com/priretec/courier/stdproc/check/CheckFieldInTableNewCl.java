/*
 * Scans a configured table for rows whose checked column is null or empty and calls fail for each
 * such row with that row's info-column value.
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
 * <b>CheckFieldInTableNewCl</b> - Сравнение полей.<br>
 */
public class CheckFieldInTableNewCl extends AbstractCheckProc 
{
	private String tableName;//Таблица
	private String checkField;//Проверяемое поле
	private String infoField;//Поле для информации
	

	
	/**
	 * Конструктор класса.
	 */
	public CheckFieldInTableNewCl() 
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
					 // vl is the instance field declared at the end of the class, so it keeps the
					 // last examined row's value between calls on the same instance.
					 vl = current.getValue(this.checkField);//значение 1
					if (vl == null || vl.equals(""))
					{
						// A row with an empty check value but a null info value produces no
						// failure.
						if (current.getValue(infoField) != null)
		    	    	{
		    	    		
		    	            // The message is the info value followed by ";", for example "R2;".
		    	            fail(dc, current.getValue(infoField).toString()+";");
		    	        }
			    	}
				}
			}
			
		}
	}
    Object vl = null;
}
