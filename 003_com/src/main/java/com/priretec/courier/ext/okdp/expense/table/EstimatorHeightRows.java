package com.priretec.courier.ext.okdp.expense.table;

import com.priretec.ui.table.TableMultiRow;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * <p>Определитель высоты строк</p>
 */
public class EstimatorHeightRows implements TableColumnModelListener, TableModelListener {
	JTable table; 

	/**
	 * Задать таблицу и подписаться на события её моделей
	 */
	public void setTable(JTable newTable) {
		// Unsubscribe before subscribing, so repeated calls for the same table do not register
		// this listener twice.
		if (table != null) {
			table.getColumnModel().removeColumnModelListener(this);
			table.getModel().removeTableModelListener(this);
		}

		table = newTable;
		

		TableColumnModel cm = table.getColumnModel();
		if (cm != null) {
			cm.addColumnModelListener(this);
		}

		TableModel tm = table.getModel();
		if (tm != null) {
			tm.addTableModelListener(this);
		}
	}

	/**
	 * doNothing
	 */
	public void columnAdded(TableColumnModelEvent e) {
	}
	/**
	 * doNothing
	 */
	public void columnRemoved(TableColumnModelEvent e) {
	}
	/**
	 * doNothing
	 */
	public void columnMoved(TableColumnModelEvent e) {
	}
	/**
	 * doNothing
	 */
	public void columnSelectionChanged(ListSelectionEvent e) {
	}

	/**
	 * Пересчитать высоту всех строк
	 */
	public void columnMarginChanged(ChangeEvent e) {
		// A change in column width can rewrap multi-line cells, so every row is measured again.
		resizeCells(-1, -1, false);
	}

	/**
	 * Пересчитать высоту изменившихся строк
	 */
	public void tableChanged(TableModelEvent e) {
		int firstRow = e.getFirstRow();
		int lastRow = e.getLastRow();
		// A whole-table event (both -1, or 0 to Integer.MAX_VALUE) counts as a data change, and
		// all rows are first reset to the default height. The table hears of the change after this
		// listener and then drops or shifts its row heights, so they are measured once it has.
		SwingUtilities.invokeLater(() -> resizeCells(firstRow, lastRow, firstRow == -1 && lastRow == -1 
				|| firstRow == 0 && lastRow == Integer.MAX_VALUE));
	}

	/**
	 * Пересчитать размеры ячеек
	 */
	protected void resizeCells(int firstRow, int lastRow, boolean isTableDataChange) {
		recalc(firstRow, lastRow, isTableDataChange);
	}

	/**
	 * Высота строки - наибольшая из высот многострочных ячеек, но не меньше стандартной
	 */
	protected void recalc(int firstRow, int lastRow, boolean isTableDataChange) {
		int countRows = table.getRowCount();

		boolean[] isMulti = new boolean[table.getColumnCount()];

		TableColumnModel columnModel = table.getColumnModel();

		int col = 0;
		int count = 0;
		for (; col < isMulti.length; col++) {
			TableCellRenderer renderer = columnModel.getColumn(col).getCellRenderer();
			isMulti[col] = renderer instanceof TableMultiRow;

			if (isMulti[col]) {
				count++;
			}
		}

		// With no multi-row renderers, row heights are left as they are.
		if (count == 0) {
			return;
		}

		int[] columns = new int[count];
		TableMultiRow[] renderers = new TableMultiRow[count];
		col = 0;
		count = 0;
		for (; col < isMulti.length; col++) {
			if (isMulti[col]) {
				renderers[count] = (TableMultiRow)columnModel.getColumn(col).getCellRenderer();
				columns[count] = col;
				count++;
			}
		}

		// The table-wide row height is the minimum for every row.
		int minH = table.getRowHeight();
		if (isTableDataChange && table.getRowCount() > 0 && minH > 0) {
			// Setting the common height drops per-row heights, so rows can shrink before they are
			// measured again.
			table.setRowHeight(minH);
		}

		if (firstRow == -1) {
			firstRow = 0;
		}

		// Clamp to the last row: 0 to Integer.MAX_VALUE on a 5-row table becomes 0 to 4. An empty
		// table gives -1 here, so the loop does not run.
		if (lastRow == -1 || lastRow >= countRows) {
			lastRow = countRows - 1;
		}

		for (int row = firstRow; row <= lastRow; row++) {
			int oldH = table.getRowHeight(row);
			int maxH = minH;

			for (col = 0; col < columns.length; col++) {
				int h = renderers[col].getCellBounds(table, row, columns[col]).height;
				if (h > maxH) {
					maxH = h;
				}
			}

			// Set the height only when it differs, to avoid extra relayout and repaint.
			if (maxH != oldH) {
				table.setRowHeight(row, maxH);
			}
		}
	}
}
