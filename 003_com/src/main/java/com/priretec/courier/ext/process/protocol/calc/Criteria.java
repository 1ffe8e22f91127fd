package com.priretec.courier.ext.process.protocol.calc;

/**
 * A criterion of a protocol's score table: its number and the column that holds the number.
 * Two criteria are the same when both agree.
 */
public class Criteria {

	private int number;

	private String columnNumberCriteria;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getColumnNumberCriteria() {
		return columnNumberCriteria;
	}

	public void setColumnNumberCriteria(String columnNumberCriteria) {
		this.columnNumberCriteria = columnNumberCriteria;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Criteria)) {
			return false;
		}
		Criteria other = (Criteria) obj;
		return number == other.number
				&& (columnNumberCriteria == null ? other.columnNumberCriteria == null : columnNumberCriteria.equals(other.columnNumberCriteria));
	}

	public int hashCode() {
		return number;
	}
}
