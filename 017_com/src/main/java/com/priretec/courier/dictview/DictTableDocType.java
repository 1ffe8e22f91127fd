/*
 * Describes a dictionary table as a document type: each table column becomes one character-typed
 * field, named by the column's system name. It also converts a table row into document content for
 * the edit dialog.
 */
package com.priretec.courier.dictview;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ftype.FieldTypeChar;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.util.Iterator;

class DictTableDocType extends DocType {

	private Table table;
	
	DictTableDocType(Table _table) {
		super(_table.getSystemName());
		table = _table;
		
		// Takes getAllColumns rather than getColumns, so fields exist for every column the table
		// returns there, with the column label as caption.
		Iterator i = table.getAllColumns().iterator();
		while (i.hasNext()) {
			TableColumn column = (TableColumn) i.next();
			DocFieldInfo fi = new DocFieldInfo(column.getSystemColumnName(),
					column.getLabel(), new FieldTypeChar());
			addField(fi);
		}
	}

	/**
	 * Example: a cell whose column has system name X sets field X to the cell's string value;
	 * fields whose columns are absent from the row keep whatever the new field content starts
	 * with.
	 */
	DocContent getContentFromRow(TableRecord row) {
		DocFieldContent fieldContent = new DocFieldContent(this);
		Iterator i = row.getCells();
		while (i.hasNext()) {
			TableCell cell = (TableCell) i.next();
			fieldContent.getField(cell.getColumn().getSystemColumnName())
					.setValue(cell.getValueAsString());
		}
		DocContent content = new DocContent(this);
		content.setFields(fieldContent);
		
		return content;
	}
	
	public String toString() {
		return table.getDisplayName();
	}
}
