/*
 * Table cell editor that edits a folder-type value with a combo box. The folder types are read
 * once, when the class loads, from the folder manager. The list leaves out the types whose system
 * names are Root and Default, is sorted by FolderType's natural order, and is shared by every
 * editor instance.
 */
package com.priretec.courier.admin.income;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.FolderType;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Редактор для изменения значений поля <b>Тип папки</b>
 */
class FolderCellEditor extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = 1L;
    
    /**
     * Mouse editing needs this many clicks, so a single click only selects the cell.
     */
    private int clickCountToStart = 2;

    /** Редактируемое значение */
    private JComboBox cmbStates = new JComboBox();
    
    private static List<FolderType> folderTypes;
    
    static {
    	try {
			// This runs once per class load. If it fails, an alert is raised and logged, and the
			// shared list keeps whatever state it reached.
			folderTypes = Session.getCoreManager().getFolderManager().getFolderTypeList();
			for (Iterator<FolderType> it = folderTypes.iterator(); it.hasNext();) {
				FolderType type = it.next();
				if (type.getSystemName().equals("Root")
						|| type.getSystemName().equals("Default")) {
					// Removing through the iterator lets the list be filtered while it is being
					// walked, without a ConcurrentModificationException.
					it.remove();
				}
			}
			Collections.sort(folderTypes);
		} catch (Exception ex) {
			Msg.message(Msg.ALERT, "Ошибка чтения списка типов папок!");
			Msg.logStackTrace(ex);
		}
    }
    
    
    
    @Override
	public boolean isCellEditable(EventObject event) {

        if (event instanceof MouseEvent) {
            // A mouse event starts editing only at two or more clicks. Keyboard events, other
            // events, and a null event fail the instanceof test and start editing at once.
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
        	// A fresh model is built from the shared list on every edit. Any exception while
        	// building it is shown in a dialog over the table, and null is returned instead of a
        	// component.
        	cmbStates.setModel(new DefaultComboBoxModel(folderTypes.toArray()));
            cmbStates.setSelectedItem(value);
            return cmbStates;
        } catch (Exception ex) {
            MsgBox.showErrorMessage(table, "Ошибка при создании редактора", ex);
            return null;
        }
    }

}
