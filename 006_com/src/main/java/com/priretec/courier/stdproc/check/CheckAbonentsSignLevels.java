/*
 * Validates the signature-level field of a signers table against the number of rows. With one row
 * its value must equal oneSign; with two rows each value must appear in the comma-separated
 * twoSigns list. Both comparisons ignore case. Any other row count passes, and a missing table
 * fails.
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
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class CheckAbonentsSignLevels extends AbstractCheckProc {

	/**
	 * Название таблицы, в которой проверяется поле
	 */
	private String tableName;
	/**
	 * Значение которое указывается если существует одна подпись
	 */
	private String oneSign;
	/**
	 * Допустимые значения, при наличии двух подписей
	 */
	private String twoSigns;
	/**
	 * Поле, значение которого нужно проверить
	 */
	private String field;





	public CheckAbonentsSignLevels() {
		super("Проверка правильности заполнения типов подписи абонента.");
	}

	@Override
	public void init(final Element xnode) {
		super.init(xnode);
		// Read from the "table" attribute, unlike the "tableName" attribute used by some sibling
		// checks.
		tableName = xnode.getAttribute("table");
		oneSign = xnode.getAttribute("oneSign");
		twoSigns = xnode.getAttribute("twoSigns");
		field = xnode.getAttribute("field");
		
}


	@Override
	public void checkDoc(final DocContent doc) throws ECheckFailed {
		final IDocTable table = doc.getTable(tableName);
		if (table != null) {
			if (table.getRowCount() == 1) {
				// The compare ignores case, so a value "a" matches oneSign "A".
				if (!table.getRow(0).getValue(field).toString().equalsIgnoreCase(oneSign)) {
					fail(doc, field);
				}
			} else if (table.getRowCount() == 2) {
					final Iterator<ITableRow> rowIt = table.getRows();
					while (rowIt.hasNext()) {
						final ITableRow row = rowIt.next();

						// The list is rebuilt from the same config string for every row; the
						// result does not change between rows.
						final List<String> signLevels = getTwoSignsFromConfig(twoSigns);
						boolean allowed = false;
						for (String signLevel : signLevels) {
							if (signLevel.equalsIgnoreCase(row.getValue(field).toString())) {
								allowed = true;
							}
						}
						// An empty twoSigns list turns off the two-row check: allowed stays false,
						// but no failure is raised.
						if (!allowed && !signLevels.isEmpty()) {
							fail(doc, field);
						}

					}

			}
		} else {
			// A missing table is reported under the field name, in the same way as a bad value.
			fail(doc, field);
		}



	}
	/**
	 * Метод преобразующий строку в лист значений
	 * @param twoSigns значения через запятую
	 */
	private	List<String> getTwoSignsFromConfig(String twoSigns) {
		// Tokens are trimmed, so "A, B" gives ["A", "B"]; the tokenizer skips empty segments such
		// as ",,".
		StringTokenizer token = new StringTokenizer(twoSigns, ",");
		List<String> result = new ArrayList<String>(1);
		while (token.hasMoreTokens()) {
			result.add(token.nextToken().trim());
		}
		return result;
	}

}
