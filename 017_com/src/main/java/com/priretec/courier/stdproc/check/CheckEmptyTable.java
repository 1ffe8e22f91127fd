package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

/**
 * <b>CheckEmptyTable</b> - проверяет, что указанная таблица заполнена значениями.<br>
 * Если задано значение keyfield и keyvalue, то таблица проверяется только в том 
 * случае, если в поле документа, соответствующем keyfield присутствует значение keyvalue 
 */
public class CheckEmptyTable extends AbstractCheckProc 
{
	private String keyfield;
	private String keyvalue;
	private String table;
	
	/**
	 * Обычный конструктор, в котором задаётся наименование проверки
	 */
	public CheckEmptyTable() 
	{
		super("Проверка заполненности таблицы документа");
	}

	public void init(Element elem)
	{
		super.init(elem);
		this.keyfield = elem.getAttribute("keyfield");
		this.keyvalue = elem.getAttribute("keyvalue");
		this.table = elem.getAttribute("table");
	}
	
	public void checkDoc(DocContent docContent) throws ECheckFailed
	{
		// If keyfield or keyvalue is missing or blank, the table is always checked. Otherwise it
		// is checked only when the document field matches keyvalue.
		if ((this.keyfield == null) || (this.keyfield.trim().length() == 0)
				|| (this.keyvalue == null) || (this.keyvalue.trim().length() == 0))
		{
			if (!this.checkTable(docContent))
			{
				fail(docContent, this.table);
			}
		}
		else
		{
			String value = docContent.getField(this.keyfield).getValue();
			
			//совпали ключевые слова - проверяем
			if (value.equals(this.keyvalue))	
			{
				if (!this.checkTable(docContent))
				{
					fail(docContent, this.table);
				}
			}
		}	
	}
	
	/**
	 * Returns true when the table has at least one row according to isEmpty. Any failure reports
	 * the table name.
	 */
	private boolean checkTable(DocContent docContent)
	{
		IDocTable tabledoc = docContent.getTable(this.table);
		if (tabledoc.isEmpty())
		{
			return false;
		}
		else
		{
			return true;
		}
	}

}
