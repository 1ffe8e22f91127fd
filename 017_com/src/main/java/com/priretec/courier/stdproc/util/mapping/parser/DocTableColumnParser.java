/*
 * Builds a DocTableColumnSource from a doc-table element, copying its table-name and column-name
 * attributes; DocSourceFactory dispatches elements with this tag here.
 */
package com.priretec.courier.stdproc.util.mapping.parser;

import com.priretec.courier.stdproc.util.mapping.AbstractDocSource;
import com.priretec.courier.stdproc.util.mapping.DocTableColumnSource;

import org.w3c.dom.Element;

class DocTableColumnParser implements IDocSourceParser {

	static final String TAG_NAME = "doc-table";
	static final String TABLE_NAME = "table-name";
	static final String COLUMN_NAME = "column-name";

	public AbstractDocSource parse(Element xDocSource) {
		DocTableColumnSource result = new DocTableColumnSource();
		// Either attribute, if absent, is read by DOM as an empty string.
		String tableName = xDocSource.getAttribute(TABLE_NAME);
		result.setTableName(tableName);
		String columnName = xDocSource.getAttribute(COLUMN_NAME);
		result.setDocTableColumnName(columnName);
		return result;
	}
}
