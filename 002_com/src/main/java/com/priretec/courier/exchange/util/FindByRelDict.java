/*
 * Looks up a dictionary table by name and returns the getField value of every row matched by a
 * condition on keyField. Call init first to set all five parameters. search then resolves the
 * table and the column, throwing an Exception if either is unknown, extracts the matching rows and
 * closes the extraction.
 */
package com.priretec.courier.exchange.util;

import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * Поиск по справочнику: значения поля getField в записях, где поле keyField равно keyValue
 * (при exactSearch = false - начинается с keyValue).
 */
public class FindByRelDict {

	private String dictName;
	private String keyField;
	private String keyValue;
	private String getField;
	private boolean exactSearch;

	public void init(String dictName, String keyField, String keyValue, String getField, boolean exactSearch) {
		this.dictName = dictName;
		this.keyField = keyField;
		this.keyValue = keyValue;
		this.getField = getField;
		this.exactSearch = exactSearch;
	}

	public List<Object> search() throws Exception {
		Table table = DictRegistry.getInstance().getTableByName(dictName);
		if (table == null)
			throw new Exception("Неизвестный справочник: " + dictName);
		TableColumn column = table.getColumnByName(keyField);
		if (column == null)
			throw new Exception("Неизвестное имя столбца: " + keyField + " в справочнике: " + dictName);
		// When no rows match, the result is an empty list, not null.
		List<Object> result = new ArrayList<Object>();
		// exactSearch is passed straight into ExtractCondition; the matching rule it selects is
		// applied by the extraction library.
		Extraction ex = new ExtractionFactory().extract(table, new ExtractCondition(new TableCell(column, keyValue), exactSearch));
		// close runs in finally, so a failure during reload or while reading a cell does not leave
		// the extraction open.
		try {
			ex.reload();
			for (int i = 0; i < ex.getRowCount(); i++)
				result.add(ex.getRowAt(i).getCell(getField).getValue());
		} finally {
			ex.close();
		}
		return result;
	}
}
