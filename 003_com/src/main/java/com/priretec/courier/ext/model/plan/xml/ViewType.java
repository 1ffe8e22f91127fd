package com.priretec.courier.ext.model.plan.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewType {
	
	/**
	 * Field localColumn
	 */
	protected ColumnType[] localColumn;
	
	/**
	 * Auto generated getter method
	 * @return ColumnType[]
	 */
	public ColumnType[] getColumn() {
		return localColumn;
	}
	

	/**
	 * validate the array for Column
	 */
	protected void validateColumn(ColumnType[] param) {
		// A null array fails here on length and an empty one throws RuntimeException. In both
		// cases setColumn keeps the old value.
		if (param.length < 1) {
			throw new RuntimeException();
		}
	}
	
	/**
	 * Auto generated setter method
	 * @param param Column
	 */
	public void setColumn(ColumnType[] param) {
		validateColumn(param);
		this.localColumn = param;
	}
	
	/**
	 * Auto generated add method for the array for convenience
	 * @param param ColumnType
	 */
	public void addColumn(ColumnType param) {
		// Stays null until the first add or set. Each call copies the whole array, so n adds cost
		// O(n²) copying.
		if (localColumn == null) {
			localColumn = new ColumnType[0];
		}
		java.util.List<ColumnType> list = new java.util.ArrayList<ColumnType>(java.util.Arrays.asList(localColumn));
		list.add(param);
		this.localColumn = list.toArray(new ColumnType[list.size()]);
	}
}
