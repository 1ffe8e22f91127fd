/*
 * An ordered list of mapping entries that links a document and a dictionary in both directions.
 * createSearchValuesMapping reads the document side of each entry into a column-to-value map for a
 * lookup. updateDocContentWithTableRecord writes the columns of a found record back into the
 * document. Entries are processed in the order they were added.
 */
package com.priretec.courier.stdproc.util.mapping;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.dictionary.model.TableRecord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DocDictionaryMapping {
	private List entries;

	public DocDictionaryMapping() {
		entries = new LinkedList();
	}

	public int size() {
		assert entries != null;

		return entries.size();
	}

	public void addMappingEntry(MappingEntry entry) {
		assert entries != null;

		entries.add(entry);
	}

	/**
	 * When two entries write to the same place in the document, the later entry's value is the one
	 * that remains.
	 */
	public void updateDocContentWithTableRecord(IEditActionAccess editActionAccess, DocContent docContent, TableRecord targetRecord) {
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			MappingEntry mappingEntry = (MappingEntry) iterator.next();
			mappingEntry.udpateDocContentFromTableRow(editActionAccess, docContent, targetRecord);
		}
	}

	/**
	 * An empty mapping gives an empty map. If two entries use the same column, the later entry's
	 * value replaces the earlier one; null values are kept as they are. An exception from any
	 * source aborts the whole call.
	 */
	public Map createSearchValuesMapping(IEditActionAccess editActionAccess, DocContent docContent) throws Exception {
		Map result = new HashMap();
		Iterator iterator = entries.iterator();
		while (iterator.hasNext()) {
			MappingEntry mappingEntry = (MappingEntry) iterator.next();
			String columnName = mappingEntry.getDictionaryColumnName();
			String searchValue = mappingEntry.getDocValue(editActionAccess, docContent);
			result.put(columnName, searchValue);
		}
		return result;
	}
}
