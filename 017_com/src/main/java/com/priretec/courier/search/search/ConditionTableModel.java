/*
 * Table model over a list of SearchCondition with three columns: an editable used flag, the field,
 * and the condition description. The list is held by reference, so setData and getData share it
 * with the caller, and changes made here reach that list. Every change fires a full data-changed
 * event.
 */
package com.priretec.courier.search.search;

import com.priretec.ui.table.IToolTipedTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Модель таблицы режима расширенного условия.
 */
public class ConditionTableModel extends AbstractTableModel implements IToolTipedTableModel {

	/**
	 * Column indexes. They match the order of colClasses, colNames and colTips.
	 */
	static final int USED = 0;
	static final int FIELD = 1;
	static final int FILTER = 2;
	static final int FIELD_COUNT = 3;

	/**
	 * Boolean in the first column lets the table draw the used flag as a check box.
	 */
	private static Class[] colClasses = {
		Boolean.class,
		SearchField.class,
		String.class
	};

	private static String[] colNames =
					{
					"Использовать",
					"Поле/аргумент/статус",
					"Условие"};
	private static String[] colTips =
					{"ИСпользовать при поиске",
					 "Свойство документа",
					 "Условие"};

	private List list;

	/**
	 * Конструктор пустой модели таблицы
	 */
	public ConditionTableModel() {
		this(new ArrayList());
	}

	/**
	 * Конструктор
	 * @param conditions условия
	 */
	public ConditionTableModel(List conditions) {
		list = conditions;
		// The given list is sorted in place, so its elements must be mutually Comparable. setData
		// and addCondition do not sort again.
		Collections.sort(list);
	}

	/**
	 * Возвращает условие
	 */
	public SearchCondition getCondition(int row) {
		if (row >= 0 && row < list.size())
			return (SearchCondition) list.get(row);
		return null;
	}

	/**
	 * Добавляет условие в таблицу
	 */
	public void addCondition(SearchCondition c) {
		// A condition that is already present, by equals, is ignored. New ones are appended at the
		// end.
		if (list.contains(c)) return;
			list.add(c);
			fireTableDataChanged();
	}

	/**
	 * Удаление условия из таблицы по его номеру
	 */
	public void removeCondition(int row){
		// An index outside the list is ignored.
		if(row < 0 || row >= list.size()) return;
			list.remove(row);
			fireTableDataChanged();
	}

	/**
	 * Удаление всех условий из таблицы
	 */
	void removeAllConditions(){
			list.clear();
			fireTableDataChanged();
	}

	public List getData() {
		return list;
	}

	public void setData(List conditions) {
		list = conditions;
		fireTableDataChanged();
	}

	public int getRowCount() {
		// A null list shows as zero rows.
		return list != null ? list.size() : 0;
	}

	public int getColumnCount() {
		return FIELD_COUNT;
	}

	public Class getColumnClass(int column) {
		return colClasses[column];
	}

	public String getColumnName(int column) {
		return colNames[column];
	}

	public String getColumnToolTip(int column) {
		return colTips[column];
	}

	public Object getValueAt(int row, int column) {
		if (list == null) return null;

		// getCondition returns null for an index outside the list, so row must be in range here.
		SearchCondition c = getCondition(row);

		switch (column) {
			case USED: return new Boolean(c.isUsed());
			case FIELD: return c.getField();
			case FILTER: return c.getDescription();
			default: return null;
		}
	}

	public boolean isCellEditable(int row, int column) {
		if (column == USED)
			return true;

		return false;
	}

	public void setValueAt(Object value, int row, int column) {
		if (list == null) return;

		if (column != USED)
			return;

		// Only the used column can change, and value must be a Boolean. The data-changed event
		// also re-runs the row-count listener in ConditionListView.
		SearchCondition c = getCondition(row);
		c.setUsed(((Boolean) value).booleanValue());
		fireTableDataChanged();
	}

}
