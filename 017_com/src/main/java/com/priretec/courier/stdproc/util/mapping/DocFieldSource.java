/*
 * A document source bound to one named field of the document content; it reads the field's value
 * and can overwrite it.
 */
package com.priretec.courier.stdproc.util.mapping;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;

public class DocFieldSource extends AbstractDocSource {
	private String docFieldName;

	public DocFieldSource() {
	}

	/**
	 * Returned when the content has no field with the configured name.
	 */
	static final String DEFAULT_VALUE = "";

	public String getValue(IEditActionAccess editActionAccess, DocContent docContent) {

		assert docFieldName != null;

		String result = DEFAULT_VALUE;
		DocField field = docContent.getField(docFieldName);
		if (field != null) {
			result = field.getValue();
		}
		return result;
	}

	public String getDocFieldName() {
		return docFieldName;
	}

	/**
	 * This sets the name returned by getDocFieldName, although the setter's name differs from the
	 * getter's.
	 */
	public void setFieldDocName(String docFieldName) {
		this.docFieldName = docFieldName;
	}

	/**
	 * A missing field is skipped without any error. There is no assert here, so an unset name goes
	 * straight to getField.
	 */
	public void setValue(IEditActionAccess editActionAccess, DocContent docContent, String value) {
		DocField field = docContent.getField(docFieldName);
		if (field != null) {
			field.setValue(value);
		}
	}
}
