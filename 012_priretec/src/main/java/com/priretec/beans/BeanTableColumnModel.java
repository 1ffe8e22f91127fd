/*
 * Extends the standard column setup so that a bean property can name its own cell renderer class
 * through the "TableCellRendererClass" descriptor attribute. The renderer is instantiated once per
 * column when the column is configured.
 */
package com.priretec.beans;

import com.priretec.ui.table.AdvancedTableColumn;
import com.priretec.ui.table.AdvancedTableColumnModel;
import com.priretec.ui.table.IColumnInfo;

import java.util.List;

import javax.swing.table.TableCellRenderer;

public class BeanTableColumnModel<T> extends AdvancedTableColumnModel<T>
{
	private static final long serialVersionUID = 5410929910006048001L;

	public BeanTableColumnModel(List<IColumnInfo<T>> columnInfos)
	{
		super(columnInfos);
	}

	/**
	 * Base configuration runs first, so the custom renderer replaces whatever renderer the base
	 * set. Columns that are not BeanColumnInfo, or have no renderer class, are left as the base
	 * made them.
	 */
	@Override
	protected void configureColumn(AdvancedTableColumn tc, IColumnInfo columnInfo)
	{
		super.configureColumn(tc, columnInfo);
		if (columnInfo instanceof BeanColumnInfo)
		{
			BeanColumnInfo beanColumnInfo = (BeanColumnInfo) columnInfo;
			@SuppressWarnings("unchecked")
			Class<TableCellRenderer> cls = (Class<TableCellRenderer>) beanColumnInfo.getPropertyDescriptor().getValue("TableCellRendererClass");
			if (cls != null)
			{
				try
				{
					// Class.newInstance needs an accessible no-argument constructor. Any failure,
					// such as an abstract class, is rethrown unchecked with the original exception
					// kept as the cause.
					TableCellRenderer renderer = cls.newInstance();
					tc.setCellRenderer(renderer);
				}
				catch (Exception e)
				{
					throw (RuntimeException) new RuntimeException(e.getMessage()).initCause(e);
				}
			}
		}
	}

}
