/*
 * Chooses how a table's rows are extracted. It returns a scroll-view extraction when the table is
 * marked search-first and its database has scrollable cursors, and a preloaded one otherwise.
 * Helper methods build the condition for all rows or for the rows linked to a related record.
 */
package com.priretec.dictionary.extract;

import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

public class ExtractionFactory {
	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static ExtractionFactory instance;

	public static ExtractionFactory getInstance() {
		if (instance == null)
			instance = new ExtractionFactory();

		return instance;
	}

	public Extraction extract(Table table, ExtractCondition condition) throws Exception {
		if (table.isSearchFirst() && table.getDataBase().hasScrollableCursor())
			return new ScrollViewExtraction(table, condition);
		
		return new PreloadedExtraction(table, condition);
	}

	public Extraction extractAll(Table table) throws Exception {
		return extract(table, new ExtractCondition());
	}

	public Extraction extractSubSet(Table table, TableColumn ref, TableRecord relatedData) throws Exception {
		return extract(table, getFilterCondition(ref, relatedData)); 
	}
	
	private ExtractCondition getFilterCondition(TableColumn ref, TableRecord relatedData) {
		// The relation turns the related record into one key cell of this table, which becomes a
		// single-cell filter with exact search off.
		TableCell keyCell = ref.getRelation().translateKeyCell(ref, relatedData);
		return new ExtractCondition(keyCell);
	}
}
