package com.priretec.dictionary.view;

import com.priretec.dictionary.model.TableRecord;

import javax.swing.JComponent;

/**
 * Представление значения одной колонки записи в форме.
 */
interface CellView {
	void addLabel(JComponent container, Object constraints);

	void addView(JComponent container, Object constraints);

	/**
	 * Добавляет в запись введённое значение.
	 */
	void addValue(TableRecord record);

	/**
	 * Показывает значение колонки из записи (null - очистить).
	 */
	void setValue(TableRecord record);

	/**
	 * Показывает значение, заданное строкой.
	 */
	void setValue(String value);

	void setEditable(boolean editable);

	void setSearchable(boolean searchable);
}
