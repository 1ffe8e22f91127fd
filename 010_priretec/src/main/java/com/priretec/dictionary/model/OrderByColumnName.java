/*
 * JAXB-bound pair of column name and sort direction, mapped through its getters to the attributes
 * column and ascending.
 */
package com.priretec.dictionary.model;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Условие сортировки по системному имени колонки (в таком виде хранится в dictreg.xml).
 */
public class OrderByColumnName {
	private String columnName;
	/**
	 * Stays false when the attribute is absent.
	 */
	private boolean ascending;

	/**
	 * No-argument constructor lets JAXB create the object before filling it through the setters.
	 */
	public OrderByColumnName() {
	}

	public OrderByColumnName(String _columnName, boolean _ascending) {
		columnName = _columnName;
		ascending = _ascending;
	}

	@XmlAttribute(name="column")
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String _columnName) {
		columnName = _columnName;
	}

	@XmlAttribute
	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(boolean _ascending) {
		ascending = _ascending;
	}

}
