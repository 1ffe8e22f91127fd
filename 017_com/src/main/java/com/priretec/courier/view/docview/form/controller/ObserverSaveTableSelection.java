/*
 * Stores each walked table's selected rows in the controller's selection map under the table's
 * name, for a later restore.
 */
package com.priretec.courier.view.docview.form.controller;

import com.priretec.courier.view.docview.form.DocTableView;

public class ObserverSaveTableSelection extends AbstractObserverTables {

	protected void execute(ViewController controller, DocTableView tableView) {
		int[] rows = tableView.getTable().getSelectedRows();
		String tableName = tableView.getName();
		controller.getTableSelection().put(tableName, rows);
	}

}
