/*
 * Dispatches view events to the observer classes. A single instance is kept behind a soft
 * reference and recreated on demand. Most observers are created lazily on first use and then
 * reused, while the clear, register and unregister walks build a fresh observer on every call. A
 * table model change runs the master check before the slave pass; selection changes, activation,
 * and selection save or restore each map to one observer.
 */
package com.priretec.courier.view.docview.form.controller;

import com.priretec.courier.view.docview.form.DocTableView;
import com.priretec.courier.view.docview.form.ITableView;

import java.lang.ref.SoftReference;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;

class SingletonController {

	public static SingletonController getInstance() {
		// The garbage collector may clear a soft reference when memory runs low; a cleared or
		// unset reference yields a new instance that has no observers built yet.
		SingletonController instance = (referenceInstance != null) ? (SingletonController) referenceInstance.get() : null;
		if (instance == null) {
			instance = new SingletonController();
			referenceInstance = new SoftReference(instance);
		}
		return instance;
	}
	private static SoftReference referenceInstance;
	
	private ObserverTableSelection       observerTableSelection;
	private ObserverSlaveTableModeles    observerSlaveTableModeles;
	private ObserverMasterTableModel     observerMasterTableModel;
	private ObserveActivateContent       observeActivateContent;
	private ObserverSaveTableSelection    observerSaveTableSelection;
	private ObserverRestoreTableSelection observerRestoreTableSelection;


	private SingletonController() { }

	void clearTableSelectionModel(ViewController controller) {
		ObserverClearTableSelectionModel observerClear = new ObserverClearTableSelectionModel();
		observerClear.execute(controller);
	}

	void regisertTableListener(ViewController controller) {
		ObserverRegisertTableListener observerListener = new ObserverRegisertTableListener();
		observerListener.execute(controller);
	}

	void unregisertTableListener(ViewController controller) {
		ObserverUnregisertTableListener oserverUnregisertListener = new ObserverUnregisertTableListener();
		oserverUnregisertListener.execute(controller);
	}

	/**
	 * The event argument is not used; the observer reads the current selection from the table
	 * itself.
	 */
	public void fireChangeTableSelection(ViewController controller, ITableView tableView, ListSelectionEvent event) {
		if (observerTableSelection == null) {
			observerTableSelection = new ObserverTableSelection();
		}
		observerTableSelection.execute(controller, tableView);
	}

	/**
	 * The master check, which may filter the slaves again, runs before the slave key-editability
	 * pass. observeMasterTable reads the event's type first, so the event must not be null here.
	 */
	public void fireChangeTableModel(ViewController controller, ITableView tableView, TableModelEvent event) {
		observeMasterTable(controller, tableView, event);
		observeSlaveTables(controller, tableView, event);
	}

	public void fireActivateContent(ViewController controller) {
		if (observeActivateContent == null){
			observeActivateContent = new ObserveActivateContent();
		}
		observeActivateContent.execute(controller);
	}

	private void observeSlaveTables(ViewController controller, ITableView tableView, TableModelEvent event) {
		if (observerSlaveTableModeles == null) {
			observerSlaveTableModeles = new ObserverSlaveTableModeles();
		}
		// A null event means a pass over all tables of the view, rather than only the tables that
		// share the changed table's ID.
		if (event == null) {
			observerSlaveTableModeles.execute(controller);
		} else {
			observerSlaveTableModeles.execute(controller, tableView, event);
		}
	}

	private void observeMasterTable(ViewController controller, ITableView tableView, TableModelEvent event) {
		// Only UPDATE events, meaning edited cells, reach the master observer; inserts and deletes
		// stop here.
		if (event.getType() != TableModelEvent.UPDATE) return;
		
		if (observerMasterTableModel == null) {
			observerMasterTableModel = new ObserverMasterTableModel();
		}
		observerMasterTableModel.execute(controller, tableView, event);
	}

	public void saveTableSelection(ViewController controller) {
		if (observerSaveTableSelection == null) {
			observerSaveTableSelection = new ObserverSaveTableSelection();
		}
		// Walks all tables from the root view and saves each table's selection.
		observerSaveTableSelection.execute(controller);
	}

	public void saveTableSelection(ViewController controller, DocTableView tableView) {
		if (observerSaveTableSelection == null) {
			observerSaveTableSelection = new ObserverSaveTableSelection();
		}
		// Calls the per-table hook directly, so only this one table's selection is saved.
		observerSaveTableSelection.execute(controller, tableView);
	}

	public void restoreTableSelection(ViewController controller) {
		if (observerRestoreTableSelection == null) {
			observerRestoreTableSelection = new ObserverRestoreTableSelection();
		}
		observerRestoreTableSelection.execute(controller);
	}

	public void restoreTableSelection(ViewController controller, DocTableView tableView) {
		if (observerRestoreTableSelection == null) {
			observerRestoreTableSelection = new ObserverRestoreTableSelection();
		}
		// Restores only this table; selections saved under other table names are untouched.
		observerRestoreTableSelection.execute(controller, tableView);
	}


}
