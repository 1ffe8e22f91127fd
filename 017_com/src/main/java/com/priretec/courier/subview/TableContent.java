/*
 * Exposes one row of a named document table as document content whose fields are the table's
 * columns. Each field is a TableCell that reads and writes the source table at the stored row, so
 * edits through these fields change that table directly. The owned document is taken over from the
 * source content.
 */
package com.priretec.courier.subview;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.table.IDocTable;

public class TableContent extends DocContent
{
	private String tableName;
	private int row;

	public TableContent(TableDocType type, DocContent docContent, String tableName, int rowIndex)
	{
		super(type);

		this.tableName = tableName;
		this.row = rowIndex;
		setOwnedDoc(docContent.getOwnedDoc());

		updateFields(docContent, tableName);
	}

	public String getName()
	{
		return tableName;
	}

	public int getRowIndex()
	{
		return row;
	}

	private void updateFields(DocContent docContent, String tableName)
	{
		DocFieldContent fieldContent = new DocFieldContent();
		// One TableCell is created per column name, in the table's column order.
		IDocTable table = docContent.getTable(tableName);
		String[] columnNames = table.columnNames();

		for(int i = 0; i < columnNames.length; i++)
		{
		    fieldContent.putField(new TableCell(table, columnNames[i]));
		}

		setFields(fieldContent);
	}

	class TableCell extends DocField
	{
		IDocTable table;

		public TableCell(IDocTable table, String name)
		{
			super(name);
			this.table = table;
		}

		public Object getObjectValue()
		{
			return table.getValue(row, getName());
		}

		public void setObjectValue(Object v)
		{
			table.setValue(v, row, getName());
		}

		/**
		 * Cells report themselves as not persistent, because their values are kept in the table
		 * row.
		 */
		public boolean isPersistent()
        {
            return false;
        }
	}
}
