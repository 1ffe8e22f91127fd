/*
 * Replaces the database query of CheckAccountKey with a lookup in the dictionary registry; the key
 * calculation and checkDoc stay as inherited. checkDoc passes a BIC already left-padded to nine
 * digits and wraps any exception thrown here, including a NumberFormatException from parsing, into
 * ECheckFailed.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

/**
 * Переопределение метода получения пзн
 */
public class CheckAccountKeyRel extends CheckAccountKey{
	public CheckAccountKeyRel() {
		super();
	}
	
	/**
	 * Получение пзн из  Dict
	 */
	protected int getPZNFromBIC(String bic) throws Exception {		
		DictRegistry registry = DictRegistry.getInstance();
		Table dict = registry.getTableByName("Bnkseek");
		
		// Both columns are checked first, so a changed table layout gives a named error instead of
		// a failure later on.
		TableColumn keyColumn = dict.getColumnByName("NEWNUM");
		if (keyColumn == null)
			throw new Exception("В справочнике банков отсутствует поле NEWNUM");
		
		TableColumn pznColumn = dict.getColumnByName("PZN");
		if (pznColumn == null)
			throw new Exception("В справочнике банков отсутствует поле PZN");

		ExtractCondition condition = new ExtractCondition(new TableCell(keyColumn, bic));
		ExtractionFactory factory = ExtractionFactory.getInstance();
		Extraction extr = factory.extract(dict, condition);
		
		try{
		extr.reload();
		if(extr.getRowCount()==0)
			throw new Exception("В справочнике банков не найдена запись для кода "+bic);
		TableRecord record = extr.getRowAt(0);
		// Only the first matching row is used. A null PZN yields 0, which makes evalKey take the
		// same BIC digits as a PZN of 10, 40 or 50.
		Object value = record.getCell(pznColumn).getValue();
		if(value==null)
			return 0;
		else if(value instanceof Number)
			return ((Number)value).intValue();
		else if(value instanceof String)
			return Integer.parseInt((String)value);
		else
			throw new Exception("Неизвестный тип значения в поле PZN: "+value.getClass());
		}
		finally{
			extr.close();
		}
	}
}
