/*
 * Clears the row selection of every table reached by the pane walk, including tables in nested
 * panes.
 */
package com.priretec.courier.view.docview.form.controller;

import com.priretec.courier.view.docview.form.DocTableView;

class ObserverClearTableSelectionModel extends AbstractObserverTables {

	protected void execute(ViewController controller, DocTableView view) {
		view.getTable().clearSelection();
	}

}
