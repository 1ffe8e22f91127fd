/*
 * Fails a document when a configured column of a configured table holds the same value in more
 * than one row, and lists the repeated values in the failure message.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * <b>CheckDuplicateTableField</b> - Проверка дублирования записи в таблице.<br>
 */
public class CheckDuplicateTableField extends AbstractCheckProc 
{
	/**
	 * Table name and column name used for the comparison, read from the element's table and field
	 * attributes.
	 */
	private String table;
	private String field;
	/**
	 * Конструктор класса проверки дублирования данных в таблице
	 */
	public CheckDuplicateTableField()
	{
		super("Проверка дублирования записи в таблице");
	}

	/**
	 * Инициализация значений для проверки.
	 */
	public void init(Element element)
	{
		super.init(element);
		this.table = element.getAttribute("table");
		this.field = element.getAttribute("field");	
	}
	
	/**
	 * Проверка.
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed
	{
		String result = "";
		List all_values = new ArrayList();
		List alike_values = new ArrayList();
		IDocTable docTable = dc.getTable(this.table);
		Iterator rows = docTable.getRows();
		while (rows.hasNext())
		{
			ITableRow current = (ITableRow)rows.next();
			// Values are collected in row order, nulls included, so the index comparison below can
			// tell first occurrences from repeats.
			all_values.add(current.getValue(this.field));
		}
		
		//Поиск дубликатов
		for (int i=0; i < all_values.size(); i++) 
		{
			String val = (String)all_values.get(i);
			// indexOf returns the first occurrence, so only the later copies are added: for [A, B,
			// A, A], positions 2 and 3 give alike_values [A, A] and the message "A; A; ".
			if (all_values.indexOf(val) < i) 
			{
				alike_values.add(val);
			}
		}
		
		if (alike_values.size() != 0)
		{
			for (int j = 0; j < alike_values.size(); j++)
			{
				result = (result + (String)alike_values.get(j) + "; ");
			}
			fail(dc, result);
		}
	}
}
