package com.priretec.beans;

import com.priretec.beans.views.PropertyView;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Редактор ячейки таблицы через представление свойства (PropertyView):
 * ячейка редактируется тем же редактором свойства, что и в панели свойств.
 */
public class CellPropertyEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = -3961528432447806232L;

	protected PropertyView view;

	public CellPropertyEditor(PropertyView view) {
		this.view = view;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		view.setValue(value);
		return view.getComponent();
	}

	public Object getCellEditorValue() {
		return view.getValue();
	}
}
