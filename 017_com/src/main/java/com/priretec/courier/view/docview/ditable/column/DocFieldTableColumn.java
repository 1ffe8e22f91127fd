package com.priretec.courier.view.docview.ditable.column;

/**
 * Column of one document field, as a document type's table form names it.
 */
public class DocFieldTableColumn extends DocTableColumn {

	private final String fieldName;

	public DocFieldTableColumn(String columnName, String fieldName, String columnToolTip) {
		super(columnName, columnToolTip, null, null);
		this.fieldName = fieldName;
		addFieldName(fieldName);
	}

	public String getFieldName() {
		return fieldName;
	}
}
