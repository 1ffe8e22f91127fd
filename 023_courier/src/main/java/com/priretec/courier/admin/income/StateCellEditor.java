/*
 * Lets a table cell holding a document state be edited through a combo box of all states from the
 * session's state manager. The table calls isCellEditable to decide whether editing starts,
 * getTableCellEditorComponent to get the filled combo box, and getCellEditorValue to read the
 * chosen state back.
 */
package com.priretec.courier.admin.income;

import com.priretec.courier.app.Session;
import com.priretec.ui.MsgBox;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Редактор для изменения значений поля <b>Состояние</b>: выбор из состояний документов.
 */
class StateCellEditor extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = 1L;

    /** Мышью редактирование начинается по двойному щелчку. */
    private int clickCountToStart = 2;

    /** Редактируемое значение */
    private JComboBox cmbStates = new JComboBox();

    @Override
	public boolean isCellEditable(EventObject event) {
        if (event instanceof MouseEvent) {
            // A mouse event starts editing only on a double click. Any other event, even a null
            // one, starts it at once.
            return ((MouseEvent)event).getClickCount() >= clickCountToStart;
        }
        return true;
    }

    @Override
	public Object getCellEditorValue() {
        return cmbStates.getSelectedItem();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        try {
            // The model is rebuilt from the state manager's current list on every edit, so newly
            // added states appear.
            cmbStates.setModel(new DefaultComboBoxModel(Session.getCoreManager().getStateManager().getDocStateList().toArray()));
            cmbStates.setSelectedItem(value);
            return cmbStates;
        } catch (Exception ex) {
            // If loading fails, the error is shown and null is returned in place of an editor.
            MsgBox.showErrorMessage(table, "Ошибка при создании редактора", ex);
            return null;
        }
    }
}
