package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.table.IColumnInfo;
import com.priretec.ui.treetable.DefaultTreeColumnModel;

import java.util.List;

import javax.swing.Icon;

/**
 * Модель колонок.<br>
 * 
 *
 */
public class DocTreeTableColumnModel extends DefaultTreeColumnModel {
	
	/** Идентификатор версии сериализации. */
	private static final long serialVersionUID = 9159904490993030225L;

	/**
	 * Конструктор.<br>
	 * 
	 * @param rootNode корневой узел данных
	 */
	public DocTreeTableColumnModel(final RootTreeTableNode rootNode) {
		super(rootNode);
	}
	
	/**
	 * Возвращает имя заданной колонки.<br>
	 * 
     * @see javax.swing.table.TableModel#getColumnName
	 * @param column позиция колонки
	 * @return заголовок колонки.
	 */
	public String getColumnName(final int column) {
		// Column data is read from the root node on every call. Replacing the root's column list
		// changes names, classes and count without rebuilding this model. The index must lie in
		// 0..size-1, otherwise List.get throws IndexOutOfBoundsException.
		return getColumnsInfo().get(column).getColumnName();
	}
	
	/**
	 * Возвращает класс элементов в колонке.<br>
	 * 
     * @see javax.swing.table.TableModel#getColumnClass
	 * @param column позиция колонки
	 * @return класс данных, отображаемых в колонке.
	 */
	public Class<?> getColumnClass(final int column) {
		return getColumnsInfo().get(column).getColumnClass();
	}

	/**
	 * Возвращает подсказку для колонки.<br>
	 * 
	 * @param columnIndex номер колонки
	 * @return строка подсказки для колонки.
	 */
	public String getColumnToolTip(final int columnIndex) {
		return getColumnsInfo().get(columnIndex).getColumnToolTip();
	}

	public Icon getHeaderIcon(final int columnIndex) {
		return getColumnsInfo().get(columnIndex).getHeaderIcon();
	}
	
	/**
	 * Возвращает число колонок модели таблицы.<br>
	 * 
     * @see javax.swing.table.TableModel#getColumnCount
	 * @return число колонок.
	 */
	public int getColumnCount() {
		return getColumnsInfo().size();
	}

	/**
	 * Возвращает <tt>true</tt> если ячейка узла <tt>node</tt> в колонке
	 * <tt>column</tt> может быть отредактирована.<br>
	 * 
     * @see javax.swing.table.TableModel#isCellEditable
	 * @param node узел дерева
	 * @param column номер выбранной колонки в таблице
	 * @return true если ячейка может быть отредактирована
	 */
	public boolean isCellEditable(final Object node, final int column) {
		// Every cell is read-only for every node and column, so no editor is ever started.
		return false;
	}
	
	public List<IColumnInfo<Doc>> getColumnsInfo() {
		// The root must be a RootTreeTableNode; any other root gives a ClassCastException here and
		// in every method above.
		return ((RootTreeTableNode) getRoot()).getColumnsInfo();
	}
}
