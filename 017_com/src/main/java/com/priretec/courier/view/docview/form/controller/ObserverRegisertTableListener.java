/*
 * Attaches the controller's selection listener and table model listener to every table reached by
 * the pane walk, so table changes flow back into the controller.
 */
package com.priretec.courier.view.docview.form.controller;

import com.priretec.courier.view.docview.form.DocTableView;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

class ObserverRegisertTableListener extends AbstractObserverTables {

	protected void execute(ViewController controller, DocTableView tableView) {
		registerSelectionListener(controller, tableView);
		registerTableModelListener(controller, tableView);
	}

	private void registerSelectionListener(ViewController controller, DocTableView tableView) {
		ListSelectionModel model    = tableView.getTable().getSelectionModel();
		ListSelectionListener listener = controller.getTableSelectionListener(tableView);
		// Removing before adding keeps at most one registration when the walk is repeated,
		// provided the controller returns the same listener object each time; Swing listener lists
		// accept duplicates.
		model.removeListSelectionListener(listener);
		model.addListSelectionListener(listener);
	}

	private void registerTableModelListener(ViewController controller, DocTableView tableView) {
		TableModel model = tableView.getModel();
		TableModelListener listener = controller.getTableModelListener(tableView);
		model.removeTableModelListener(listener);
		model.addTableModelListener(listener);
	}

}
