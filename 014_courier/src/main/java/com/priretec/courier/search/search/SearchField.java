/*
 * Describes one searchable item: a document field, optionally read through a named Doc method or
 * stored in a table column. SearchFieldFactory builds these and picks comparators and return types
 * from them, and SearchCondition reads the name, table and column owner when building SQL.
 * Ordering uses the description, while equality ignores the table and column owner.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.DocFieldInfo;

public class SearchField implements Comparable<SearchField> {

	private DocFieldInfo docFieldInfo;

	private String methodName;

	private String desc;

	/**
	 * True for fields built from Doc annotations with a read method; SearchCondition takes false
	 * to mean document fields are used.
	 */
	private boolean attrField;

	/**
	 * Set only for table columns; null for plain document fields and Doc fields.
	 */
	private String dbTable = null;

	/**
	 * A non-null value makes SearchFieldFactory choose a ColumnComparator instead of a
	 * FieldComparator.
	 */
	private String coName = null;

	public SearchField() {
	}

	SearchField(String desc, DocFieldInfo docFieldInfo) {
		this.docFieldInfo = docFieldInfo;
		this.desc = desc;
	}

	SearchField(String desc, DocFieldInfo docFieldInfo, String methodName, boolean attrField) {
		this.docFieldInfo = docFieldInfo;
		this.desc = desc;
		this.methodName = methodName;
		this.attrField = attrField;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	void setDescription(String desc) {
		this.desc = desc;
	}

	boolean isAttributeField() {
		return attrField;
	}

	void setAttrField(boolean attrField) {
		this.attrField = attrField;
	}

	DocFieldInfo getDocFieldInfo() {
		return docFieldInfo;
	}

	void setDocFieldInfo(DocFieldInfo docFieldInfo) {
		this.docFieldInfo = docFieldInfo;
	}

	/**
	 * Gives an empty string when there is no field info, never null.
	 */
	String getName() {
		String name = "";
		if (docFieldInfo != null) {
			name = docFieldInfo.getName();
		}
		return name;
	}

	String getDescription() {
		return desc;
	}

	public String getDbTable() {
		return dbTable;
	}

	public void setDbTable(String dbTable) {
		this.dbTable = dbTable;
	}

	public String getCoName() {
		return coName;
	}

	public void setCoName(String coName) {
		this.coName = coName;
	}

	@Override
	public String toString() {
		return desc;
	}

	/**
	 * Orders by description, comparing against the other object's toString, which here is its
	 * description.
	 */
	@Override
	public int compareTo(SearchField anotherObject) {
		return desc.compareTo(anotherObject.toString());
	}

	/**
	 * dbTable and coName are left out of both hashCode and equals, so two columns that differ only
	 * in table or owner compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (attrField ? 1231 : 1237);
		result = prime * result + ((desc == null) ? 0 : desc.hashCode());
		result = prime * result + ((docFieldInfo == null) ? 0 : docFieldInfo.hashCode());
		result = prime * result + ((methodName == null) ? 0 : methodName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object anotherObject) {
		if (this == anotherObject)
			return true;
		if (!(anotherObject instanceof SearchField))
			return false;
		SearchField searchField = (SearchField) anotherObject;
		if (attrField != searchField.attrField)
			return false;
		if (desc != null ? !desc.equals(searchField.desc) : searchField.desc != null)
			return false;
		if (docFieldInfo != null ? !docFieldInfo.equals(searchField.docFieldInfo) : searchField.docFieldInfo != null)
			return false;
		if (methodName != null ? !methodName.equals(searchField.methodName) : searchField.methodName != null)
			return false;
		return true;
	}

}
