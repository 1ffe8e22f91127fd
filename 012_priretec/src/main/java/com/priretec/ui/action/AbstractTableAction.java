package com.priretec.ui.action;

import com.priretec.ui.IStateable;
import com.priretec.ui.table.IMoveableRowTableModel;

import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Abstract base class for moving row table actions.
 */
public abstract class AbstractTableAction extends IconAction implements
		ListSelectionListener, TableColumnModelListener, IStateable,
		ITableAction {
	private static final long serialVersionUID = -8579060648531622338L;

	/**
	 * The table with rows for manipulation.
	 */
	protected JTable table;

	/**
	 * The state holder of the current row model.
	 */
	protected Properties state;
	
	/**
	 * The part of application state, that is associated with current action (model).
	 */
	protected String statePart;

	/**
	 * The current table.
	 * @return current table
	 */
	public JTable getTable() {
		return table;
	}

	/**
	 * Kept for the getters; icon is the directory and the file name joined.
	 */
	private String label, tooltip, icon;

	/**
	 * Constructs an action.
	 * @param _table the table.
	 * @param text the text of the action.
	 * @param icon the icon of the action.
	 * @throws IllegalArgumentException
	 */
	public AbstractTableAction(final JTable _table, final String text,
			final String icon) throws IllegalArgumentException {
		this(_table, text, text, icon);
	}

	/**
	 * Constructs an action.
	 * @param _table the table.
	 * @param text the text of the action.
	 * @param tooltip the tooltip text.
	 * @param icon the icon of the action.
	 * @throws IllegalArgumentException
	 */
	public AbstractTableAction(final JTable _table, final String text,
			final String tooltip, final String icon)
			throws IllegalArgumentException {
		// The icon path is split at its last separator; with no separator the directory becomes
		// com/priretec/ui/image/.
		this(_table, text, tooltip, getIconDir(icon), getIconName(icon));
	}

	/**
	 * Constructs an action.
	 * @param _table the table.
	 * @param text the text of the action.
	 * @param tooltip the tooltip text of the action.
	 * @param iconDir the icon dir.
	 * @param iconName the icon of the action.
	 * @throws IllegalArgumentException
	 */
	public AbstractTableAction(final JTable _table, final String text,
			final String tooltip, final String iconDir, final String iconName)
			throws IllegalArgumentException {
		super(text, tooltip, iconDir, iconName);
		label = text;
		this.tooltip = tooltip;
		icon = iconDir + iconName;

		// Validated before any listener is registered, so a rejected table is left untouched.
		if (_table == null)
			throw new IllegalArgumentException("Table must be set");

		if (!(_table.getModel() instanceof IMoveableRowTableModel))
			throw new IllegalArgumentException(
					"Table model must be instanceof IMoveableRowTableModel");

		table = _table;
		// Both row and column selection changes re-evaluate isEnable.
		table.getSelectionModel().addListSelectionListener(this);
		table.getColumnModel().addColumnModelListener(this);
		// Disabled until the first selection event unless a subclass enables it.
		setEnabled(false);
	}

	public String getLabel() {
		return label;
	}

	public String getToolTip() {
		return tooltip;
	}

	public String getIconName() {
		return icon;
	}

	/**
	 * state is set first so executeAction sees the caller's properties.
	 */
	public void actionExecute(ActionEvent evt, JTable t, Properties states) {
		state = states;
		try {
			actionPerformed(evt);
		} catch (Throwable e) {
			throw (e);
		}
	}

	public boolean isEnable(ListSelectionEvent evt, JTable t) {
		try {
			return isEnable(evt);
		} catch (Throwable e) {
			throw (e);
		}
	}

	public int keyCode() {
		return 0;
	}

	/**
	 * Returns the ActionName.
	 * @return the ActionName.
	 */
	public String actionName() {
		return getClass().getName();
	}

	/**
	 * Removes listeners.
	 */
	public void remove() {
		table.getSelectionModel().removeListSelectionListener(this);
		table.getColumnModel().removeColumnModelListener(this);
	}

	/**
	 * Executes an action.
	 * @param e the ActionEvent.
	 */
	public void actionPerformed(ActionEvent e) {
		// A pending cell edit is committed first, and the action is dropped if the editor refuses.
		// An exception from the editor is ignored and the action still runs.
		if (table.isEditing())
			try {
				if (!table.getCellEditor().stopCellEditing())
					return;
			} catch (Exception ignore) {
			}
		executeAction(e);
	}

	/**
	 * Controls accessibility of this action.
	 * @param evt the ListSelectionEvent.
	 */
	public void valueChanged(ListSelectionEvent evt) {
		// Calls super.setEnabled, so the result of isEnable is applied directly.
		super.setEnabled(isEnable(evt));
	}

	public void columnAdded(TableColumnModelEvent e) {
	}

	public void columnMarginChanged(ChangeEvent e) {
	}

	public void columnMoved(TableColumnModelEvent e) {
	}

	public void columnRemoved(TableColumnModelEvent e) {
	}
	
	/**
	 * Column selection goes through the same enablement path as row selection.
	 */
	public void columnSelectionChanged(ListSelectionEvent evt) {
		valueChanged(evt);
	}


	/**
	 * Executes an action.
	 * @param e the ActionEvent.
	 */
	protected abstract void executeAction(ActionEvent e);

	/**
	 * Controls accessibility of this action.
	 * @param evt the ListSelectionEvent.
	 * @return availability.
	 */
	protected abstract boolean isEnable(ListSelectionEvent evt);

	private static String getIconName(final String iconName) {
		if (iconName == null)
			return iconName;
		// A backslash is looked for first; '/' is used only when there is none. "icons/save.gif"
		// gives "icons/" and "save.gif".
		int i = iconName.lastIndexOf('\\');

		if (i < 0)
			i = iconName.lastIndexOf('/');
		return iconName.substring(i + 1);
	}

	private static String getIconDir(final String iconName) {
		if (iconName == null)
			return iconName;
		int i = iconName.lastIndexOf('\\');

		if (i < 0)
			i = iconName.lastIndexOf('/');

		if (i < 0)
			return "com/priretec/ui/image/";
		return iconName.substring(0, i + 1);
	}

	@Override
	public void saveState(Properties prop, String part) {
	}

	@Override
	public void restoreState(Properties prop, String part) {
		// Only keeps prop and part for later use; saveState writes nothing.
		state = prop;
		statePart = part;
	}
}
