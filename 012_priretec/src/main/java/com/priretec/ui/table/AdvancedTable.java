/*
 * Sortable styled table that wraps whatever model it is given in a TableSorter and translates
 * between view rows and model rows. A single click on a header sorts by that column, unless the
 * column is an ISortableTableColumn with sorting switched off. Sort and case changes save the
 * selection as model rows first and reselect the same records afterwards. When the wrapped model
 * is an AbstractToolTipedTableModel, columns come from its IColumnInfo list and any stored state
 * is reapplied.
 */
package com.priretec.ui.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class AdvancedTable<T> extends StyledTable {
	private static final long serialVersionUID = -5156130221861302910L;
	protected TableSorter<T> sortedData;
	private HeaderMouseListener headerListener;

	public AdvancedTable() {
	    // JTable replaces a null model with its default model and passes that to setModel, so
	    // sortedData is set even here.
	    this(null);
	}

	public AdvancedTable(TableModel tableModel) {
		super(tableModel);
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Only the column is translated; the row goes unchanged to getModel(), which after
		// setModel is the TableSorter.
		return getModel().getValueAt(row, convertColumnIndexToModel(column));
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		getModel().setValueAt(value, row, convertColumnIndexToModel(column));
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return getModel().isCellEditable(row, convertColumnIndexToModel(column));
	}

	@Override
	public void setModel(TableModel model) {
		// A null model is ignored and the current sorter stays in place.
		if (model != null) {
			if (sortedData != null) sortedData.removeTableModelListener(this);
			sortedData = new TableSorter<T>(model);
			super.setModel(sortedData);
		}
	}
		
	@Override
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();

		// sorter
		JTableHeader th = getTableHeader();
		if (th != null) {
			if (headerListener == null) headerListener = new HeaderMouseListener();
			// Removing before adding keeps exactly one listener when the table is placed in a
			// scroll pane again.
			th.removeMouseListener(headerListener);
			th.addMouseListener(headerListener);
		}
	}

	public void setSortingColumn(int sortColumn) {
		if (sortedData != null) {
			// Selection is captured as model rows before sorting so that the same records stay
			// selected after the order changes.
			int[] selection = safeSelection();
			sortedData.sortByColumnIndex(sortColumn);
			restoreSelection(selection);
		}
	}
	
	public int getSortingColumn() {
		// -1 when there is no sorter; otherwise the sorter's model column is mapped to its current
		// view position.
		return ((sortedData == null)?-1:
			convertColumnIndexToView(sortedData.sortColumn));
	}
	
	public boolean isAscending() {
		return ((sortedData != null)&&(sortedData.ascending));
	}
	
	protected void setComparator(Comparator<Integer> comparator) {
		// Unlike the sort methods, this keeps only a single selected row; a multiple selection is
		// dropped.
		int[] selectedRows = getSelectedModelRows();		
		sortedData.setComparator(comparator);
		clearSelection();
		if (selectedRows.length == 1) {
			setSelectedModelRows(selectedRows);
		}
	}
	
	public void setIgnoreCaseAtSorter(boolean ignore) {
		int[] selection = safeSelection();
		sortedData.setCaseIgnored(ignore);
		restoreSelection(selection);
	}
	
	@Override
	public int convertRowIndexToModel(int viewRowIndex) {
		return sortedData.convertRowToModel(viewRowIndex);
	}
	
	@Override
	public int convertRowIndexToView(int modelRowIndex) {
		return sortedData.convertModelToRow(modelRowIndex);
	}
	
	public int getSelectedModelRow() {
		return sortedData.convertRowToModel(super.getSelectedRow());
	}
	
	public int[] getSelectedModelRows() {
		int[] rows = super.getSelectedRows();
		int len = rows.length;
		for (int i = 0; i < len; i++) {
			rows[i] = sortedData.convertRowToModel(rows[i]);
		}
		return rows;
	}
	
	public void setSelectedModelRows(int[] rows) {
		int rowCount = sortedData.getRowCount();
		int len = rows.length;
		// An array as long as the table selects every row as one interval. For example, with 5
		// rows, {4,0,1,2,3} selects 0..4 directly. An empty table takes the loop, which then does
		// nothing.
		if (rowCount != 0 && rowCount == len) {
			addRowSelectionInterval(0, rowCount - 1);
		} else {
			// While adjusting is set, listeners can treat the whole batch as one change instead of
			// one change per row.
			getSelectionModel().setValueIsAdjusting(true);
			for (int i = 0; i < len; i++) {
				int row = sortedData.convertModelToRow(rows[i]);
				// Rows that the sorter maps outside the table are skipped.
				if (row >= 0 && row < rowCount) {
					addRowSelectionInterval(row, row);
				}
			}
			getSelectionModel().setValueIsAdjusting(false);
		}
	}
	
	@Override
	public void createDefaultColumnsFromModel() {
		// Columns are built from IColumnInfo only when the sorter wraps an
		// AbstractToolTipedTableModel; any other model gets JTable's default columns.
		if ((sortedData != null)&&(sortedData.getModel() instanceof AbstractToolTipedTableModel<?>)) {
	        @SuppressWarnings("unchecked")
			AbstractToolTipedTableModel<T> model = (AbstractToolTipedTableModel<T>)sortedData.getModel();
	        List<IColumnInfo<T>> columnInfos = model.getColumnsInfo();

	        TableColumnModel cm = createTableColumnModel(columnInfos);
	        setColumnModel(cm);
	        
	        // Reapplies stored state, if any, to the freshly built column model.
	        if (state != null) {
	        	restoreState(state, statePart);
		    }
		} else {
			super.createDefaultColumnsFromModel();
		}
	}
	
	/**
	 * Subclasses can override this to build a different column model.
	 */
	protected TableColumnModel createTableColumnModel(List<IColumnInfo<T>> columnInfos) {
		return new AdvancedTableColumnModel<T>(columnInfos);
	}

	/**
	 * Uses the same conversion as getSelectedModelRows; an empty selection is returned as is, and
	 * restoreSelection then leaves the table untouched.
	 */
	private int[] safeSelection() {
		int[] selected = super.getSelectedRows();
		if (selected != null && selected.length > 0) {
			for (int i = 0; i < selected.length; i++) {
				selected[i] = sortedData.convertRowToModel(selected[i]);
			}
		}
		return selected;
	}
	
	private void restoreSelection(int[] selection) {
		if (selection != null && selection.length > 0) {
			// Clearing first stops rows that were selected at their old view positions from
			// staying selected.
			super.clearSelection();
			for (int i = 0; i < selection.length; i++) {
				int row = sortedData.convertModelToRow(selection[i]);
				super.addRowSelectionInterval(row, row);
			}
		}
	}
		
	class HeaderMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// single click sorts by the clicked column
			if ((sortedData != null) && (1 == e.getClickCount())) {
				TableColumnModel tColumnModel = getColumnModel();				
				int viewColumn = tColumnModel.getColumnIndexAtX(e.getX());
				if (viewColumn != -1) {
					TableColumn column = tColumnModel.getColumn(viewColumn);
					// Columns that are not ISortableTableColumn always sort; sortable columns sort
					// only when isSorting is true.
					if (column instanceof ISortableTableColumn) {
						if (! ((ISortableTableColumn)column).isSorting()) {
							return;
						}
					}
					// The sorter works on model indexes; getSortingColumn converts the index back
					// to a view position for the header.
					int sortColumn = convertColumnIndexToModel(viewColumn);
					setSortingColumn(sortColumn);
				}
			}
		}
	}
}
