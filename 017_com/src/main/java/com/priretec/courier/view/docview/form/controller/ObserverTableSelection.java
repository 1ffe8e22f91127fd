/*
 * Filters again the slave tables of a possible master whenever its selection changes. Each slave
 * gets a new document table filtered by the master and its selected row. The slave's own selection
 * is saved before the swap and restored after it, and its foreign-key columns are made read-only.
 * Afterwards the master's primary-key columns stay editable only if no slave shows any rows.
 */
package com.priretec.courier.view.docview.form.controller;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.DocTableView;
import com.priretec.courier.view.docview.form.ITableView;

import java.util.Collection;
import java.util.Iterator;

class ObserverTableSelection {

	void execute(ViewController controller, ITableView tableView) {
		TableTools tools = TableTools.getInstance();
		if ((tableView == null) || !tools.isMaybeMaster(tableView)) {
			return;
		}
		Collection slaveTables = tools.findSlaveTables(controller.getView(), tableView);
		if (slaveTables.isEmpty()) return;
		
		int[]            rows        = tableView.getTable().getSelectedRows();
		// Only a single selected row is used as the filter row; no selection or several selected
		// rows give -1.
		int              selectedRow = (rows.length == 1) ? rows[0] : -1;
		DocTableModel mastetTableModel = tools.getDocTableModel(tableView);
		IDocTable masterTable = mastetTableModel.getDocTable();
		boolean haveSlaveData   = false;
		for (Iterator it = slaveTables.iterator(); it.hasNext();) {
			DocTableView slaveTableView   = (DocTableView) it.next();
			IDocTable oldSlaveTable   = slaveTableView.getDocTable();
			IDocTable newSlaveTable = oldSlaveTable.createFilterTable(masterTable, selectedRow);
			controller.saveTableSelection(slaveTableView);
			// Empty rows are removed from the old slave table, before the new table takes its
			// place.
			removeEmptyRows(oldSlaveTable);
			slaveTableView.setDocTable(newSlaveTable);
			slaveTableView.fireActivateContent();
			disableColumnsInForeignKey(slaveTableView);
			controller.restoreTableSelection(slaveTableView);
			haveSlaveData = haveSlaveData || (newSlaveTable.getRowCount() > 0);
		}
		mastetTableModel.setColumnsPrimaryKeyEditable(!haveSlaveData);
	}
	
	private void disableColumnsInForeignKey(DocTableView slaveTableView) {
		TableTools    tools           = TableTools.getInstance();
		DocTableModel slaveTableModel = tools.getDocTableModel(slaveTableView);
		slaveTableModel.setColumnsForeignKeyEditable(false);
	}
	
	private void removeEmptyRows(IDocTable table) {
		for (int i = 0; i < table.getRowCount(); i++) {
			ITableRow row = table.getRow(i);
			if (row.isEmpty()) {
				// Stepping i back rechecks the row that moved into slot i; rows [empty, empty, x]
				// lose both empty rows and leave x at index 0.
				table.removeRow(i--);
			}
		}
	}

}
