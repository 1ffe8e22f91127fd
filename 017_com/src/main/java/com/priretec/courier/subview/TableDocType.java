/*
 * Builds a document type for one table, named after the table info, with one field info per column
 * carrying that column's name, description and type. A static flag read from configuration is
 * shared by every instance and returned by autoUpdate.
 */
package com.priretec.courier.subview;

import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.table.DocTableInfo;
import com.priretec.courier.doc.table.TableColumnType;

import java.util.Iterator;
import java.util.Properties;

public class TableDocType extends DocType
{
	/**
	 * Stays false until setTableFormDir runs; after that the TableFormAutoCreate key decides, and
	 * it defaults to true when the key is absent.
	 */
	private static boolean auto;

	public static void setTableFormDir(Properties config)
	{
		auto = getBoolean(config.getProperty("TableFormAutoCreate", "true"));
	}

	public static TableDocType typeForTable(DocType docType, String tableName)
	{
		return new TableDocType(docType.getTableInfo(tableName));
	}

	private DocTableInfo table;

	/**
	 * A null table info is rejected before any state is set.
	 */
	public TableDocType(DocTableInfo parent)
	{
		if(parent == null)
        {
            throw new IllegalArgumentException("base DocType must be set");
        }

		super.setSystemName(parent.getName());

		table = parent;

		createFieldList();
	}

	public boolean autoUpdate()
	{
		return auto;
	}

	private void createFieldList()
	{
		for(Iterator it = table.getColumns(); it.hasNext();)
		{
			TableColumnType column = (TableColumnType) it.next();
			DocFieldInfo field = new DocFieldInfo(column.getName(), column.getDesc(), column.getType());
			addField(field);
		}
	}

	/**
	 * Only "true", in any letter case, gives true; other text, including "yes" or "1", gives
	 * false.
	 */
	private static boolean getBoolean(String s)
	{
	    return "true".equalsIgnoreCase(s);
	}
}
