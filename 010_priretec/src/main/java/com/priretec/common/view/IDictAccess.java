/*
 * Row access for a simple dictionary: rows are read as DictField arrays and written as String
 * arrays, indexed into the table model. LargeDictView.DictAccess implements it.
 */
package com.priretec.common.view;

import com.priretec.qref.DictField;

/**
 * интерфейс для работы с простым данными
 */
public interface IDictAccess {
	String getSystemName();
	boolean isReadOnly();
	boolean isLarge(); // большой ли

	DictField[] getFilterRow() throws Exception;
	void setFilter(String[] filter) throws Exception;
	DictField[] createRow() throws Exception;
	DictField[] getRow(int index);
	void addRow(String[] data) throws Exception;
	void updateRow(int index, String[] data) throws Exception;
	void deleteRow(int index) throws Exception;
	boolean keyValueIsUnique(String[] data, int excludedRowIndex);
}
