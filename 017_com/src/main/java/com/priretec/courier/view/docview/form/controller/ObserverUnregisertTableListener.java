/*
 * Detaches the controller's selection listener and table model listener from every table reached
 * by the pane walk.
 */
package com.priretec.courier.view.docview.form.controller;

import com.priretec.courier.view.docview.form.DocTableView;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

class ObserverUnregisertTableListener extends AbstractObserverTables {

	protected void execute(ViewController controller, DocTableView view) {
		registerSelectionListener(controller, view);
		registerTableModelListener(controller, view);
	}

	private void registerSelectionListener(ViewController controller, DocTableView view) {
		// Only removal happens here; nothing is added back.
		ListSelectionModel model    = view.getTable().getSelectionModel();
		ListSelectionListener listener = controller.getTableSelectionListener(view);
		// Removal depends on the controller returning the same listener object that was
		// registered; in Swing, removing a listener that is not attached does nothing.
		model.removeListSelectionListener(listener);
	}

	private void registerTableModelListener(ViewController controller, DocTableView view) {
		TableModel model = view.getTable().getModel();
		TableModelListener listener = controller.getTableModelListener(view);
		model.removeTableModelListener(listener);
	}

}
