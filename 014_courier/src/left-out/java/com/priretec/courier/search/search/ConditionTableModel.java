/*
 * Presents a list of SearchCondition objects as a three-column Swing table: a used flag, the
 * field, and the condition's description. Only the used flag is editable. Every mutation fires a
 * full data-changed event, which listeners such as the condition view use to update their actions.
 * Duplicate conditions, as judged by the list's contains, are refused with a
 * ConditionExistException.
 */
package com.priretec.courier.search.search;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ConditionTableModel extends AbstractTableModel implements
		com.priretec.ui.table.IToolTipedTableModel {

	private static final long serialVersionUID = 495765387137578170L;

	// номера колонок
	static final int USED = 0;
	static final int FIELD = 1;
	static final int FILTER = 2;
	// количество колонок
	static final int FIELD_COUNT = 3;
	// классы данных для колонок
	private static Class<?>[] colClasses = { Boolean.class, SearchField.class,
			String.class };
	// названия колонок
	private static String[] colNames = { "Использовать",
			"Поле/аргумент/статус", "Условие" };
	private static String[] colTips = { "ИСпользовать при поиске",
			"Свойство документа", "Условие" };
	// список условий
	private List<SearchCondition> list = new ArrayList<SearchCondition>(1);

	public SearchCondition getCondition(int row) {
		// Out-of-range rows, including -1 for no selection, yield null instead of throwing.
		if (row >= 0 && row < list.size()) {
			return (SearchCondition) list.get(row);
		}
		return null;
	}

	public void addCondition(SearchCondition c) throws ConditionExistException {
		// List.contains uses SearchCondition.equals to detect the duplicate.
		if (list.contains(c)) {
			throw new ConditionExistException("Условие \n[" + c.getField()
					+ ": " + c + "]" + "\nуже существует!");
		}
		list.add(c);
		fireTableDataChanged();
	}

	public void removeCondition(int row) {
		if (row < 0 || row >= list.size()) {
			return;
		}
		list.remove(row);
		fireTableDataChanged();
	}

	void removeAllConditions() {
		list.clear();
		fireTableDataChanged();
	}

	public java.util.List<SearchCondition> getData() {
		return list;
	}

	public void setData(java.util.List<SearchCondition> u) {
		// The caller's list is kept as is, not copied, so it and the model share the same
		// conditions.
		list = u;
		fireTableDataChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		// A null list is shown as an empty table.
		return list != null ? list.size() : 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return FIELD_COUNT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
	 */
	public Class<?> getColumnClass(int column) {
		// Valid columns are 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
		return colClasses[column];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	public String getColumnName(int column) {
		return colNames[column];
	}

	public String getColumnToolTip(int column) {
		return colTips[column];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column) {
		Object result = null;
		if (list == null) {
			return result;
		}
		SearchCondition c = getCondition(row);
		if (c == null) {
			return result;
		}
		switch (column) {
		case USED:
			result = c.isUsed();
			break;
		case FIELD:
			result = c.getField();
			break;
		case FILTER:
			// The condition column shows the condition's description text.
			result = c.getDescription();
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int column) {
		return column == USED;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object value, int row, int column) {
		if (list == null || column != USED) {
			return;
		}
		SearchCondition c = getCondition(row);
		if (c == null) {
			return;
		}
		// The value is cast to Boolean, matching colClasses for this column. The full data-changed
		// event also reaches the condition view's listener.
		c.setUsed(((Boolean) value).booleanValue());
		fireTableDataChanged();
	}

}
