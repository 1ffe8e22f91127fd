/*
 * Shows expense beans in a table. When columns are built from the model, each gets a cell editor
 * chosen from its property's attributes. Each time the model or column model is replaced, one
 * shared row-height estimator is re-subscribed. Ctrl+Insert, Ctrl+Delete and the Down key insert,
 * delete and append rows. Row indexes and the model itself are reached by unwrapping any chain of
 * TableMap layers down to the ExpenseTableModel.
 */
package com.priretec.courier.ext.okdp.expense.table;

import com.priretec.beans.BeanColumnInfo;
import com.priretec.beans.BeanTable;
import com.priretec.beans.BeanTableModel;
import com.priretec.beans.CellPropertyEditor;
import com.priretec.beans.views.PropertyView;
import com.priretec.courier.ext.okdp.expense.ExpenseData;
import com.priretec.ui.table.TableMap;
import com.priretec.util.Msg;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ExpenseTable extends BeanTable<ExpenseData> {
	private static final long serialVersionUID = -402491266395357607L;
	
	/**
	 * Created on the first model or column-model change and reused afterwards.
	 */
	EstimatorHeightRows estimatorHeightRows;
	
	public ExpenseTable(ExpenseTableModel model) throws Exception {
		super(model);
	}
	
	@Override
	public void createDefaultColumnsFromModel() {
		super.createDefaultColumnsFromModel();
		
		TableColumnModel columnModel = getColumnModel();
		// Column i is paired with entry i of the model's column info, so this relies on the
		// columns having just been created in model order.
		for (int i=0; i<columnModel.getColumnCount(); i++) {
			TableColumn tableColumn = columnModel.getColumn(i);
			PropertyDescriptor property = getPropertyDescriptorByColumn(i);
			
			// A failure on one column is logged and the remaining columns are still configured.
			try {
				configureColumn(tableColumn, property);
			} catch (Exception e) {
				Msg.logStackTrace(e);
			}
		}
	}
	
	private PropertyDescriptor getPropertyDescriptorByColumn(int column) {
		@SuppressWarnings("unchecked")
		BeanTableModel<ExpenseData> dataModel = (BeanTableModel<ExpenseData>)getModel();
		return ((BeanColumnInfo<?>)dataModel.getColumnsInfo().get(column)).getPropertyDescriptor();
	}
	
	private void configureColumn(TableColumn tableColumn, PropertyDescriptor property) throws Exception {
		Boolean cr = (Boolean)property.getValue("CreationOnly");
		// Properties marked "CreationOnly" keep the table's default editor.
		if (cr != null && cr) return;
		
		// Установим редактор ячейки таблицы
		Object o = property.getValue("TableCellEditorClass");
		// Editor choice, in order: a table editor class from the property, then the property's own
		// editor class, then the editor registered for the property type.
		if (o != null) {
			// Это расширенное свойство задает редактор для таблицы какой надо
			TableCellEditor editor = (TableCellEditor)((Class<?>)o).newInstance();
			tableColumn.setCellEditor(editor);
		} else {
			// Редактор, заданный в описании свойства
			Class<?> editorClass = property.getPropertyEditorClass();
			if (editorClass != null ) {
				// создали редактор
				PropertyEditor editor = (PropertyEditor)editorClass.newInstance();
				PropertyView view = PropertyView.getPropertyView(property, editor, true);
				tableColumn.setCellEditor(new CellPropertyEditor(view));
			} else {
				// установить на тип по умолчанию
				Class<?> ptype = property.getPropertyType();
				PropertyEditor editor = PropertyEditorManager.findEditor(ptype);
				if (editor != null ) {
					PropertyView view = PropertyView.getPropertyView(property, editor, true);
					// This registers the editor for the whole type, so it also serves every other
					// column of that type that has no editor of its own.
					setDefaultEditor(ptype, new CellPropertyEditor(view));
				}
			}
		}
	}
	
	@Override
	public void setColumnModel(TableColumnModel columnModel) {
		super.setColumnModel(columnModel);
		// Re-subscribes the estimator to the table's current column model and data model.
		changeEstimatorHeightRows();
	}
	
	@Override
	public void setModel(TableModel dataModel) {
		super.setModel(dataModel);
		changeEstimatorHeightRows();
	}
	
	private void changeEstimatorHeightRows() {
		if (estimatorHeightRows == null)
			estimatorHeightRows = new EstimatorHeightRows();
		estimatorHeightRows.setTable(this);
	}
	
	@Override
	public void updateUI() {
		super.updateUI();
		// Bound again on every look-and-feel update, after the superclass has installed its own
		// bindings.
		registerKeyboardAction(new InsertRowAction(), KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, Event.CTRL_MASK), WHEN_FOCUSED);
		registerKeyboardAction(new DeleteRowAction(), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, Event.CTRL_MASK), WHEN_FOCUSED);

		KeyStroke keyDown = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
		// Fetched before the new binding replaces it, so appending a row can still run the
		// ordinary move-down action.
		ActionListener actionKeyDown  = getActionForKeyStroke(keyDown);
		registerKeyboardAction(new AppendRowAction(actionKeyDown), keyDown, WHEN_FOCUSED);
	}
    
	/**
     * Сообщите индекс строки модели, выделенной в настоящее время.
     * 
     * @return активный ряд
     */
	public int getActiveRow() {
		// Converts the selected view row into an index in the innermost model.
		return getModelRow(getSelectedRow());
	}
	
	/**
	 * Получить строку модели
	 * 
	 * @param row строка таблицы
	 * 
	 * @return строка модели
	 */
	public int getModelRow(int row) {
		TableModel model = getModel();
		// Each TableMap layer converts the row for the model it wraps; a plain model returns the
		// row unchanged.
		while (model instanceof TableMap) {
			TableMap tm = (TableMap)model;
			row = tm.convertRowToModel(row);
			model = tm.getModel();
		}
		return row;
	}
	
	private class InsertRowAction extends AbstractAction {
		
		private static final long serialVersionUID = 5732585221770559068L;
		
		private InsertRowAction() {
			super("insert-Row");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			ExpenseTableModel model = getExpenseTableModel();
			if (model != null) {
				int row = getSelectedRow();
				// With no selection the new row goes to the top; otherwise it is inserted at the
				// selected index, which pushes the selected row down, and the new row becomes the
				// selection.
				row = row<0 ? 0 : row;
				model.addRow(row);
				setRowSelectionInterval(row, row);
			}
		}
	}
	
	private class AppendRowAction extends AbstractAction {
		
		private static final long serialVersionUID = -4891193437406106029L;
		
		private ActionListener actionKeyDown = null;
		private AppendRowAction(ActionListener action) {
			super("append-Row");
			actionKeyDown = action;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			ExpenseTableModel model = getExpenseTableModel();
			int row = getSelectedRow();
			// Targets the row just below the selection, or row 0 when nothing is selected.
			// Example: 5 rows, row 4 selected, gives 5, which lies past the end, so a row is
			// appended; with row 2 selected nothing is added.
			row = row<0 ? 0 : row+1;
			if (model != null) {
				if (model.isBeyondModel(row))
					model.addRow(row);
			}
			// Then the usual Down handling moves the selection, including onto a row just
			// appended.
			if (actionKeyDown!=null) actionKeyDown.actionPerformed(e);
		}
	}
	
	private class DeleteRowAction extends AbstractAction {
		
		private static final long serialVersionUID = 6171671843903991752L;
		
		private DeleteRowAction() {
			super("delete-Row");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			ExpenseTableModel model = getExpenseTableModel();
			if (model != null) {
				// When nothing is selected the index is -1, which removeRow ignores.
				model.removeRow(getSelectedRow());
				// если удаляем всё, то надо оставить одну пустую строку
				if (model.getRowCount() == 0) model.addRow(0);
			}
		}
	}
	
	public ExpenseTableModel getExpenseTableModel() {
		TableModel model = getModel();
		while (model instanceof TableMap) model = ((TableMap)model).getModel();
		// The cast requires the innermost model to be an ExpenseTableModel.
		return (ExpenseTableModel)model;
	}
}
