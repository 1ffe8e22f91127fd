/*
 * Walks every table view reachable from a controller's root content view, recursing into nested
 * panes, and hands each one to a per-table hook that subclasses implement; the subclasses use it
 * to clear, register, unregister, save or restore table state.
 */
package com.priretec.courier.view.docview.form.controller;

import com.priretec.courier.view.docview.form.DocContentView;
import com.priretec.courier.view.docview.form.DocTableView;

import java.util.Iterator;

abstract class AbstractObserverTables {

	void execute(ViewController controller) {
		DocContentView view = controller.getView();
		execute(controller, view);
	}

	// Visits the tables of nested panes first, then the tables of this view
	private void execute(ViewController controller, DocContentView view) {
		for (Iterator it = view.getPanes().iterator(); it.hasNext();) {
			DocContentView childContentView = (DocContentView) it.next();
			// The recursion goes as deep as the panes nest.
			execute(controller, childContentView);
		}

		for (Iterator it = view.getTables().iterator(); it.hasNext();) {
			DocTableView tableView = (DocTableView) it.next();
			execute(controller, tableView);
		}
	}

	protected abstract void execute(ViewController controller, DocTableView tableView);

}
