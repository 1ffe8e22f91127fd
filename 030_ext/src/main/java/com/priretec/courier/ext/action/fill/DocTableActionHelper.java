/*
 * Base class for table actions that route a click on a single selected column to a handler method
 * for that column. Subclasses register columns in init, which the constructor calls. Each column
 * identifier maps to a public method of the concrete class with parameters (int row, String
 * column). isEnable allows the action only when exactly one column is selected and it has a
 * method. executeAction then captures the document table from the model and invokes that method
 * for the selected row.
 */
package com.priretec.courier.ext.action.fill;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.AbstractTableAction;
import com.priretec.util.Msg;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public abstract class DocTableActionHelper extends AbstractTableAction {

	protected static String ICON_PATH = "com/priretec/courier/image/";
	protected static String ICON_FILE = "book.gif";
	protected static String ICON_TOOLTIP = "Выбор из справочника";
	protected static String ICON_TITLE = "Cправочник";

	/**
	 * Keys are column identifiers as strings; values are methods looked up on the runtime class.
	 */
	private Map<String, Method> setMethods;
	/**
	 * This is null until the first executeAction call.
	 */
	private IDocTable docTable;

	public DocTableActionHelper(JTable table) {
		this(table, ICON_TITLE, ICON_TOOLTIP, ICON_PATH, ICON_FILE);
	}

	public DocTableActionHelper(JTable table, String text, String tooltip, String iconDir, String iconName) {
		super(table, text, tooltip, iconDir, iconName);
		setMethods = new HashMap<String, Method>();
		try {
			// init runs before subclass constructors and field initializers, so subclass fields
			// are not yet assigned at this point.
			init();
		} catch (Exception exc) {
			Msg.logStackTrace(exc);
			MsgBox.showErrorMessage("Ошибка инициализации", exc);
		}
	}

	public IDocTable getDocTable() {
		return docTable;
	}

	public void setEditableColumnList(List<String> editableColumnList) throws Exception {
		Iterator<String> it = editableColumnList.iterator();
		while (it.hasNext()) {
			addEditableColumn(it.next());
		}
	}

	public List<String> getEditableColumnList() {
		// A copy in HashMap order, so the order is unspecified.
		return new ArrayList<String>(setMethods.keySet());
	}

	public void addEditableColumn(String columnName) throws Exception {
		// The name is derived from the column by capitalising its first letter: column "amount"
		// gives method "setAmount". An empty name throws StringIndexOutOfBoundsException.
		String methodName = "set" + Character.toUpperCase(columnName.charAt(0)) + columnName.substring(1);
		addEditableColumn(columnName, methodName);
	}

	public void addEditableColumn(String columnName, String methodName) throws Exception {
		// getMethod finds only public methods, including inherited ones. It throws
		// NoSuchMethodException when none matches, and that exception reaches the caller.
		Method method = getClass().getMethod(methodName, new Class[]{ Integer.TYPE, String.class } );
		if (method != null) {
			setMethods.put(columnName, method);
		}
	}

	public void removeEditableColumn(String columnName) {
		setMethods.remove(columnName);
	}

	protected abstract void init() throws Exception;

	protected void executeAction(ActionEvent evt) {
		TableColumn tc = getSelectedColumn();
		if (tc != null) {
			docTable = ((DocTableModel)table.getModel()).getDocTable();

			String columnName = tc.getIdentifier().toString();
			try {
				// getSelectedRow returns -1 when no row is selected, and that value is passed on
				// unchanged.
				invokeSetMethod(table.getSelectedRow(), columnName);
			} catch (Exception ex) {
				// Exceptions thrown by the handler arrive wrapped in InvocationTargetException and
				// are only printed.
				ex.printStackTrace();
			}
		}
	}

	protected boolean isEnable(ListSelectionEvent evt) {
		if (setMethods.isEmpty()) {
			return false;
		}

		TableColumnModel tcm = table.getColumnModel();
		int[] selectedColumns = tcm.getSelectedColumns();
		if (selectedColumns.length == 0 || selectedColumns.length > 1) {
			return false;
		}

		TableColumn tc = tcm.getColumn(selectedColumns[0]);
		// The identifier's string form must match the key used at registration.
		return setMethods.get(tc.getIdentifier().toString()) != null;
	}

	protected void setDefaultEditableColumn() {
		TableColumnModel tcm = table.getColumnModel();
		TableModel tm = table.getModel();
		int columnCount = tcm.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			// Row 0 stands for every row; columns that are not editable there get a setter derived
			// from their name. Columns without such a method are skipped silently.
			if (!tm.isCellEditable(0, tcm.getColumn(i).getModelIndex())) {
				TableColumn tc = tcm.getColumn(i);
				try {
					addEditableColumn(tc.getIdentifier().toString());
				} catch (Exception exc) {
				}
			}
		}
	}

	private TableColumn getSelectedColumn() {
		TableColumnModel tcm = table.getColumnModel();
		int[] selectedColumns = tcm.getSelectedColumns();
		if (selectedColumns.length == 0 || selectedColumns.length > 1) {
			return null;
		}
		return tcm.getColumn(selectedColumns[0]);
	}

	private void invokeSetMethod(int rowIndex, String columnName) throws Exception {
		Method method = setMethods.get(columnName);
		if (method != null) {
			method.invoke(this, new Object[]{ new Integer(rowIndex), columnName});
		}
	}
}
