package com.priretec.courier.view.docview.ditable;

import com.priretec.courier.view.docview.ditable.column.AbstractDocTableColumn;

import java.util.Map;

/**
 * <code>AbstractDocTableForm</code> - abstract DocTableForm
 */
public abstract class AbstractDocTableForm<T extends AbstractDocTableColumn>
{

	/**
	 * Field name map
	 */
	protected Map<String, T> fields;

	/**
	 * Add column info
	 * 
	 * @param columnInfo info about folder field
	 */
	void addColumnInfo(T columnInfo)
	{
		// Keyed by column name, so a later column with the same name replaces an earlier one. The
		// fields map must exist first.
		fields.put(columnInfo.getColumnName(), columnInfo);
	}

	public Map<String, T> getFields()
	{
		// The map is built on first access from the subclass's column list.
		if (fields == null)
			initFieldsMap();
		return fields;
	}

	/**
	 * Initialize field map
	 */
	protected abstract void initFieldsMap();

	public T getColumnInfo(String cname)
	{
		return getFields().get(cname);
	}
}
