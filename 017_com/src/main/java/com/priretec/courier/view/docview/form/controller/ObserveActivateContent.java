/*
 * Prepares each table of a content view when that content becomes active. For each table the model
 * first sets up its size, then the master and slave flags on the model are checked. A table marked
 * as a possible master loses that mark if no slave table is found for it. A table marked as a
 * possible slave loses its mark if no master is found; otherwise its unfiltered document table is
 * replaced by a filtered one.
 */
package com.priretec.courier.view.docview.form.controller;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.DocContentView;
import com.priretec.courier.view.docview.form.ITableView;

import java.util.Collection;
import java.util.Iterator;

class ObserveActivateContent {

	public void execute(ViewController controller) {
		initTables(controller);
	}

	private void initTables(ViewController controller) {
		TableTools tools  = TableTools.getInstance();
		Collection tables = tools.getTables(controller.getView());
		for (Iterator it = tables.iterator(); it.hasNext();) {
			ITableView table = (ITableView) it.next();
			initSizeTable(table);
			// The master check runs before the slave check for the same table, and both search the
			// whole controller view.
			initMasterTable(controller, table);
			initSlaveTable(controller, table);
		}
	}

	private void initMasterTable(ViewController controller, ITableView table) {
		DocTableModel tableModel = (DocTableModel) table.getModel();
		if (!tableModel.isMaybeMaster()) return;
		
		TableTools      tools  = TableTools.getInstance();
		DocContentView  view   = controller.getView();
		Collection slaveTables = tools.findSlaveTables(view, table);
		boolean noFindSlave = slaveTables.isEmpty();
		if (noFindSlave) {
			tableModel.setMaybeMaster(false);
		}
	}

	private void initSlaveTable(ViewController controller, ITableView table) {
		TableTools    tools = TableTools.getInstance();
		DocTableModel tableModel = (DocTableModel) table.getModel();
		
		tools.isMaybeSlave(table);
		if (!tableModel.isMaybeSlave()) return;
		
		DocContentView  view = controller.getView();
		Collection masterTables = tools.findMasterTables(view, table);
		boolean noFindMaster = masterTables.isEmpty();
		if (noFindMaster) {
			tableModel.setMaybeSlave(false);
		}else {
			IDocTable withotFilteredTable = tableModel.getDocTable();
			// ObserverTableSelection also passes row -1 when its master does not have exactly one
			// selected row.
			IDocTable   filterdTable  = withotFilteredTable.createFilterTable(null, -1);
			removeEditor(table);
			tableModel.setDocTable(filterdTable);
		}
	}

	private void initSizeTable(ITableView table) {
		DocTableModel tableModel = (DocTableModel) table.getModel();
		tableModel.initTableSize();
	}

	private void removeEditor(ITableView tableView) {
		// Only a live table that is editing is touched: stopCellEditing ends the edit and then the
		// editor component is removed, ahead of the table swap.
		if ((tableView.getTable() != null) && tableView.getTable().isEditing()) {
			tableView.getTable().getCellEditor().stopCellEditing();
			tableView.getTable().removeEditor();
		}
	}

}
