/*
 * Shows a list of beans in a table whose columns come from the model's bean introspection, and
 * whose tooltip comes from the bean descriptor.
 */
package com.priretec.beans;

import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.IColumnInfo;

import java.beans.BeanDescriptor;
import java.util.List;

import javax.swing.table.TableColumnModel;

public class BeanTable<T> extends AdvancedTable<T>
{
	private static final long serialVersionUID = 423646923522298959L;
	protected BeanTableModel<T> beanModel;

	/**
	 * The tooltip is the descriptor's "ListDescription" value. If that value is unset,
	 * setToolTipText receives null and Swing shows no tooltip.
	 */
	public BeanTable(BeanTableModel<T> beanTableModel) throws Exception
	{
		super(beanTableModel);
		this.beanModel = beanTableModel;
		BeanDescriptor beanDesc = beanModel.getBeanDescriptor();
		this.setToolTipText((String) beanDesc.getValue("ListDescription"));
	}

	/**
	 * Supplies the bean-aware column model, so that bean columns can get their own cell renderers.
	 */
	@Override
	protected TableColumnModel createTableColumnModel(List<IColumnInfo<T>> columnInfos)
	{
		return new BeanTableColumnModel<T>(columnInfos);
	}
}
