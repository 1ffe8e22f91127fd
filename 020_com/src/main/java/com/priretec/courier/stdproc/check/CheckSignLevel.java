package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Класс CheckSignLevel является в Courier'е процедурой для 
 * проверки уровня подписи полномочного представителя. 
 */
public class CheckSignLevel extends AbstractCheckProc {

	/**
	 * Конструктор для установки обязательных имени и описания
	 */
	public CheckSignLevel() {
		super("Проверка уровня подписи");
	}
	
	public void init(Element xnode) {
		super.init(xnode);
		// Table and field names come from the table, checkField and infoField attributes.
		tableName =xnode.getAttribute("table");
		checkField =xnode.getAttribute("checkField");
		infoField =xnode.getAttribute("infoField");
	}

	public void checkDoc(DocContent dc) throws ECheckFailed {
		String error ="";
		IDocTable table = dc.getTable(tableName);
		// (если существует) перебираем все строки  таблицы ЭЦП для проверки значений в полей checkField и infoField
		if (table != null ) {
			Iterator rows = table.getRows();
			while (rows.hasNext()) {
				ITableRow current = (ITableRow)rows.next();
				if (current != null ){
					vl = current.getValue(checkField);
					// A row whose checkField value is null or differs from this fixed string
					// fails, with the infoField value and a semicolon as the message. A row with
					// no infoField value is let through.
					if( vl == null || !vl.equals("\u0440\u0443\u043A\u043E\u0432\u043E\u0434\u0438\u0442\u0435\u043B\u044C")) {
						if (current.getValue(infoField) !=null){
							fail(dc, new StringBuffer()
							.append(current.getValue(infoField).toString()).append(";")
							.toString());			
						}
					} 	
				}	
			}
		}
	}


	Object vl = null;
	
	/**
	 * Псевдоним таблицы, хранящей данные по ЭЦП.
	 */
	private String tableName;
	
	/**
	 * Имя поля таблицы , значение которого проверяем.
	 */
	private String checkField;
	
	/**
	 * Имя поля таблицы , значение которого информативное.
	 */
	private String infoField;
}
