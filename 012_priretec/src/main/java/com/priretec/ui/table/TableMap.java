package com.priretec.ui.table;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A model that wraps another model and passes everything to it. Subclasses such as TableSorter
 * give the rows their own order; convertRowToModel and convertModelToRow translate the indexes.
 */
public class TableMap extends AbstractTableModel implements TableModelListener {
	private static final long serialVersionUID = -4960218530957005713L;

	protected TableModel model;

	public TableMap() {
	}

	public TableMap(TableModel model) {
		setModel(model);
	}

	public TableModel getModel() {
		return model;
	}

	public void setModel(TableModel model) {
		if (this.model != null) this.model.removeTableModelListener(this);
		this.model = model;
		model.addTableModelListener(this);
	}

	/**
	 * Row of the wrapped model shown at the given row of this one.
	 */
	public int convertRowToModel(int row) {
		return row;
	}

	/**
	 * Row of this model that shows the given row of the wrapped one.
	 */
	public int convertModelToRow(int modelRow) {
		return modelRow;
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(convertRowToModel(row), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, convertRowToModel(row), column);
	}

	public int getRowCount() {
		return (model == null) ? 0 : model.getRowCount();
	}

	public int getColumnCount() {
		return (model == null) ? 0 : model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(convertRowToModel(row), column);
	}

	public void tableChanged(TableModelEvent e) {
		fireTableChanged(e);
	}
}
