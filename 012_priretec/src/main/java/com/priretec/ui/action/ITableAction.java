package com.priretec.ui.action;

import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

/**
 * Интерфейс для работы с табличными алгоритмами
 */
public interface ITableAction {

	/**
	 * The table comes with each call, so an implementation need not keep a reference to it.
	 */
	public abstract String getLabel();

	/**
	 * Подсказка с описанием.
	 */
	public abstract String getToolTip();

	/**
	 * Имя иконки.
	 */
	public abstract String getIconName();

	/**
	 * Выполнить алгоритм.
	 * @param evt
	 * @param table
	 * @param param передается настроечный параметр
	 */
	public abstract void actionExecute(ActionEvent evt, JTable table, Properties param);

	/**
	 * Определяет доступность алгоритма для данной таблицы.
	 * @param evt
	 * @param table
	 */
	public abstract boolean isEnable(ListSelectionEvent evt, JTable table);

}
