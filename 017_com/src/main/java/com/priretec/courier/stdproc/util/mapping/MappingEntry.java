/*
 * Pairs one dictionary column with one document source. The column name serves as a search key,
 * and the record's value for that column is written back into the source. Both parts must be set
 * before any of the methods that use them are called.
 */
package com.priretec.courier.stdproc.util.mapping;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.dictionary.model.TableRecord;

public class MappingEntry {
	private DictionaryField dictionaryField;
	private AbstractDocSource docSource;

	public MappingEntry() {
	}

	public DictionaryField getDictionaryField() {
		return dictionaryField;
	}

	public void setDictionaryField(DictionaryField dictionaryField) {
		this.dictionaryField = dictionaryField;
	}

	public AbstractDocSource getDocSource() {
		return docSource;
	}

	public void setDocSource(AbstractDocSource docSource) {
		this.docSource = docSource;
	}

	/**
	 * A missing cell gives null, which is passed on to the source's setValue unchanged.
	 */
	public void udpateDocContentFromTableRow(IEditActionAccess editActionAccess, DocContent docContent, TableRecord targetRecord) {
		String value = dictionaryField.getValue(targetRecord);
		docSource.setValue(editActionAccess, docContent, value);
	}

	public String getDictionaryColumnName() {
		return dictionaryField.getColumntName();
	}

	/**
	 * Exceptions thrown by the source, for example from DocAttributeSource, propagate to the
	 * caller unchanged.
	 */
	public String getDocValue(IEditActionAccess editActionAccess, DocContent docContent) throws Exception {
		return docSource.getValue(editActionAccess, docContent);
	}
}
