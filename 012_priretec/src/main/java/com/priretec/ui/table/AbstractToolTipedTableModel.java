/*
 * Generic table model that builds every column answer from a list of IColumnInfo descriptors and
 * every cell from the row object at that index in the data list. Subclasses own the storage
 * through setData and getData and supply the descriptors. Missing data or a column index past the
 * descriptor list yields an empty name, Object.class or null rather than an exception.
 */
package com.priretec.ui.table;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractToolTipedTableModel<T> extends AbstractTableModel implements IToolTipedTableModel {
 	private static final long serialVersionUID = -4140923552209517552L;

	protected AbstractToolTipedTableModel() {
		this(null);
	}

 	protected AbstractToolTipedTableModel(List<T> data) {
 		// Runs the subclass setData before the subclass's field initialisers have run, so an
 		// implementation must not rely on them here.
 		setData(data);
	}

 	public abstract void setData(List<T> data);
    public abstract List<T> getData();

	public int getColumnCount() {
		return getColumnsInfo().size();
	}
	
	public int getRowCount() {
		return ((getData() != null)?getData().size():0);
	}

	public String getColumnName(int column) {
		IColumnInfo<T> info = getColumnInfo(column);
		return ((info != null)?info.getColumnName():"");
	}
	
	public Class<?> getColumnClass(int column) {
		IColumnInfo<T> info = getColumnInfo(column);
		return ((info != null)?info.getColumnClass():Object.class);
	}
	
	public String getColumnToolTip(int column) {
		IColumnInfo<T> info = getColumnInfo(column);
		return ((info != null)?info.getColumnToolTip():"");
	}

	public Object getValueAt(int row, int column) {
		Object result = null;
		
		if ((getData() != null) && (row >= 0) && (row < getData().size())) {
			T o = getData().get(row);
			IColumnInfo<T> info = getColumnInfo(column);
			if (info != null) {
				result = info.getValue(o);
			}
		}		
		return result;
	}

	public abstract List<IColumnInfo<T>> getColumnsInfo();
		
	protected IColumnInfo<T> getColumnInfo(int column) {
		List<IColumnInfo<T>> infos = getColumnsInfo();
		IColumnInfo<T> result = null;
		if (infos.size() > column) {
			result = infos.get(column);
		}
		return result;
	}
}
