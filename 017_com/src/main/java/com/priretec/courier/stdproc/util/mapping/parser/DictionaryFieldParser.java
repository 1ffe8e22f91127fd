/*
 * Turns a dictionary-field XML element into a DictionaryField that carries the element's
 * column-name attribute. MappingEntryParser gets the shared instance through getInstance and
 * parses the first child of each mapping entry with it.
 */
package com.priretec.courier.stdproc.util.mapping.parser;

import com.priretec.courier.stdproc.util.mapping.DictionaryField;

import org.w3c.dom.Element;

public class DictionaryFieldParser {

	public static final String TAG_NAME = "dictionary-field";
	public static final String ATTRIBUTE_COLUMN_NAME = "column-name";

	private static DictionaryFieldParser instance;

	public static DictionaryFieldParser getInstance() {
		if (instance == null) instance = new DictionaryFieldParser();
		return instance;
	}

	private DictionaryFieldParser() { };
	
	public DictionaryField parse(Element xDictionaryField) {
		DictionaryField result = new DictionaryField(); 
		// DOM getAttribute returns an empty string for a missing attribute, so an element without
		// column-name gives an empty column name, not null.
		String columnName = xDictionaryField.getAttribute(ATTRIBUTE_COLUMN_NAME);
		result.setColumnName(columnName);
		return result;
	}
}
