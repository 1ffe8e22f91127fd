/*
 * Sets whether the key columns of master and slave tables can be edited after data changes. Each
 * possible-slave table handled loses editing of its foreign-key columns. Each master found for it
 * goes into an enable set or a disable set, depending on the slave's row count. Both sets are
 * applied at the end, so a master is locked if any of its slaves holds rows. The pass covers
 * either the tables that share the changed model's table ID or all tables of the controller's
 * view.
 */
package com.priretec.courier.view.docview.form.controller;

import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.ITableView;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.event.TableModelEvent;

class ObserverSlaveTableModeles {

	void execute(ViewController controller, ITableView tableView, TableModelEvent event) {
		DocTableModel tableModel = (DocTableModel) tableView.getModel();
		if (!tableModel.isMaybeSlave()) return;
		
		TableTools    tools    = TableTools.getInstance();
		int           tableID  = tools.getTableID(tableModel);
		Collection tableViews = tools.findTables(controller.getView(), tableID);
		execute(controller, tableViews);
	}

	void execute(ViewController controller) {
		execute(controller, controller.getView().getTables());
	}

	private void execute(ViewController controller, Collection tableViews) {
		TableTools tools = TableTools.getInstance();
		HashSet  enablePrimaryKey  = new HashSet();
		HashSet disablePrimaryKey = new HashSet();
		for (Iterator it = tableViews.iterator(); it.hasNext();) {
			ITableView tableView = (ITableView) it.next();
			if (!tools.isMaybeSlave(tableView)) continue;
			
			disableForeignKey(tableView);
			DocTableModel tableModel = tools.getDocTableModel(tableView);
			findMasterTables(controller, tableModel, disablePrimaryKey, enablePrimaryKey);
		}
		// The two sets never share a table, so the order of these two calls does not change the
		// result.
		enablePrimaryKey(enablePrimaryKey, true);
		enablePrimaryKey(disablePrimaryKey, false);
	}
	
	// A master's primary key stays editable only while none of its slave tables has rows
	private void findMasterTables(ViewController controller, DocTableModel tableModel, HashSet disablePrimaryKey, HashSet enablePrimaryKey) {
		TableTools tools        = TableTools.getInstance();
		int        slaveTableID = tools.getTableID(tableModel);
		boolean            enable       = tableModel.getRowCount() == 0;
		Collection masterTables = tools.findMasterTables(controller.getView(), slaveTableID);
		for (Iterator itMaster=masterTables.iterator(); itMaster.hasNext();) {
			ITableView masterTable  = (ITableView) itMaster.next();
			if (enable) {
				// An empty slave adds a master to the enable set unless it is already in the
				// disable set.
				if (!disablePrimaryKey.contains(masterTable)) {
					enablePrimaryKey.add(masterTable);
				}
			}else {
				// Example: master M has slave A with 2 rows and slave B with none. In either order
				// M ends up only in the disable set, because disabling also removes M from the
				// enable set and an empty slave never re-adds a disabled master.
				disablePrimaryKey.add(masterTable);
				enablePrimaryKey.remove(masterTable);
			}
		}
	}
	
	private void enablePrimaryKey(Collection tables, boolean enable) {
		TableTools tools = TableTools.getInstance();
		for (Iterator it = tables.iterator(); it.hasNext();) {
			ITableView tableView = (ITableView) it.next();
			DocTableModel tableModel = tools.getDocTableModel(tableView);
			tableModel.setColumnsPrimaryKeyEditable(enable);
		}
	}
	
	private void disableForeignKey(ITableView tableView) {
		TableTools    tools         = TableTools.getInstance();
		DocTableModel tableModel = tools.getDocTableModel(tableView);
		tableModel.setColumnsForeignKeyEditable(false);
	}

}
