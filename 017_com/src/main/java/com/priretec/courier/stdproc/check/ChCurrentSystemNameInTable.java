package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.newclient.Utils;

import org.w3c.dom.Element;

/**
 * <p>
 * Title: ChCurrentSystemNameInTable
 * </p>
 * <p>
 * Description: класс предназначайтся для проверки заполнения поля систем для транзита (комплексный вариант)
 * </p>
 *
 * @see AbstractCheckProc
 */
@SuppressWarnings("serial")
public class ChCurrentSystemNameInTable extends AbstractCheckProc
{
	/** Название таблицы ключей (поле для транзита)*/
	private String docTableName = "";

	/** Колонка, в которой хранится системное имя системы для транзита */
	private String columnNumberSystemName = "";

	private String doc_field_systemname = "";

	/**
	 * Конструктор класса
	 * @param s String -  описание процедуры
	 */
	public ChCurrentSystemNameInTable(String s)
	{
		super(s);
	}

	public ChCurrentSystemNameInTable()
	{
		this("Проверка, Cистемного имени в таблице ключей (Космический)");
	}

	/**
	 * инициализация процедуры
	 * @param xnode Element
	 */
	public void init(Element xnode)
	{
		super.init(xnode);
		docTableName = Utils.setDefaultValue(xnode, "docTableName", "TABLE_SESSION_KEYS");
		columnNumberSystemName = Utils.setDefaultValue(xnode, "columnNumberSystemName", "DOC_SYSTEMNAMES");
		doc_field_systemname = Utils.setDefaultValue(xnode, "doc_field_systemname", "SYSTEMNAME");
	}

	/**
	 * обрабатывает документ с целью проверки заполнения поля  системы для транзита
	 * @param dc DocContent
	 * @throws ECheckFailed
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed
	{
		// системное имя источника документa

		DocField dfSys = dc.getField(doc_field_systemname);
		String strSysNameValue = dfSys.getValue().trim();

		// An empty system name skips the check, so the table is never read.
		if("".equals(strSysNameValue)){
			return;
		}
		// получаем таблицу с суб. параметрами
		IDocTable iDocTable = dc.getTable(docTableName);
		// A missing table counts as passing.
		if(null != iDocTable){
			for(int i = 0; i < iDocTable.getRowCount(); i++){
				String cell = (String)iDocTable.getValue(i, columnNumberSystemName);
				// Every row must hold the document's system name after trimming, e.g. "SYS "
				// matches "SYS"; fail is called for each row that differs.
				if(cell == null || !strSysNameValue.equals(cell.trim())){
					fail(dc,docTableName);
				}
			}
		}
	}
}
