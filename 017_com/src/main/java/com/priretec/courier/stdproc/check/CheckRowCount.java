/*
 * Checks that a configured table's row count lies within optional minimum and maximum bounds read
 * from the element.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

/**
 * <b>CheckRowCount</b> - Проверка размера таблицы.<br>
 */
public class CheckRowCount extends AbstractCheckProc 
{
	public String tableName;
	
	public int maxRowCount;
	public int minRowCount;
	/**
	 * Конструктор класса, инициализация значений
	 */
	public CheckRowCount() 
	{
		super("Проверка количества записей в таблице");
	}

	/**
	 * Инициализация значений для проверки.
	 */
	public void init(Element element)
	{
		super.init(element);
		// An absent or blank attribute becomes 0; any other text goes to Integer.parseInt, which
		// throws NumberFormatException during init if the text is not numeric.
		this.maxRowCount = (element.getAttribute("maxRowCount") == null 
				|| element.getAttribute("maxRowCount").trim().length() == 0)
				? 0 : Integer.parseInt(element.getAttribute("maxRowCount"));
		this.minRowCount = (element.getAttribute("minRowCount") == null 
				|| element.getAttribute("minRowCount").trim().length() == 0)
				? 0 : Integer.parseInt(element.getAttribute("minRowCount"));
		this.tableName = element.getAttribute("table");

	}
	
	/**
	 * Проверка.
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed
	{
		// The table is looked up by name on each call, and its row count is compared with both
		// bounds.
		int docRowCount = dc.getTable(this.tableName).getRowCount();
		// A minimum of 0 sets no lower bound on a non-negative count.
		if (docRowCount < this.minRowCount)
		{
			fail(dc, "Число записей: " + docRowCount);
		}
		// A maximum of 0 or less turns off the upper bound; with min 1 and max 5, a table of 7
		// rows fails with "Число записей: 7".
		if (this.maxRowCount > 0 && docRowCount > this.maxRowCount)
		{
			fail(dc, "Число записей: " + docRowCount);
		}
	}
}
