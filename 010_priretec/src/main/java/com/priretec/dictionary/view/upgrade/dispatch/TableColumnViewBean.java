/*
 * Holds a table column's system name and display label as a bean whose getters are written as XML
 * attributes. Two beans are equal when their system names match, with two nulls counting as a
 * match, and the label plays no part. hashCode hashes the same field and gives 0 for null, so
 * equals and hashCode stay consistent. toString returns the label.
 */
package com.priretec.dictionary.view.upgrade.dispatch;

import com.priretec.dictionary.model.TableColumn;

import javax.xml.bind.annotation.XmlAttribute;

public class TableColumnViewBean {

	private String systemName;
	private String label;

	public TableColumnViewBean() {
	}

	/**
	 * @param tableColumn
	 */
	public TableColumnViewBean(TableColumn tableColumn) {
		// Copies both values from the column; a null column throws NullPointerException.
		this(tableColumn.getSystemColumnName(), tableColumn.getLabel());
	}

	public TableColumnViewBean(String systemName, String label) {
		this.systemName = systemName;
		this.label = label;
	}

	@XmlAttribute
	public String getSystemName() {
		return systemName;
	}

	@XmlAttribute
	public String getLabel() {
		return label;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return label;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof TableColumnViewBean))
			return false;
		TableColumnViewBean other = (TableColumnViewBean) obj;
		if (systemName == null) {
			if (other.systemName != null)
				return false;
		} else if (!systemName.equals(other.systemName))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return systemName != null ? systemName.hashCode(): 0;
	}
	
	
}
