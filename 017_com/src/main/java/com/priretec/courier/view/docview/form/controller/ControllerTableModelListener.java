/*
 * Adapts Swing table model events for one controller, forwarding every change event unchanged to
 * the controller's fireChangeTableModel.
 */
package com.priretec.courier.view.docview.form.controller;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class ControllerTableModelListener implements TableModelListener {

	
	/**
	 * Every event this listener receives goes to this one controller.
	 */
	private ViewController controller;
	
	public ControllerTableModelListener(ViewController controller) {
		this.controller = controller;
	}
	
	public ViewController getController() {
		return controller;
	}
	
	public void tableChanged(TableModelEvent e) {
		getController().fireChangeTableModel(e);
	}

}
