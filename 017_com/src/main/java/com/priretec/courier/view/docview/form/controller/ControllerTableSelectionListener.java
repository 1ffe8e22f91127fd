/*
 * Forwards a table's selection changes to its controller once a selection gesture has settled.
 */
package com.priretec.courier.view.docview.form.controller;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ControllerTableSelectionListener implements ListSelectionListener {
	
	private ViewController controller;
	
	public ControllerTableSelectionListener(ViewController controller) {
		this.controller = controller;
	}
	
	public ViewController getController() {
		return controller;
	}

	public void valueChanged(ListSelectionEvent evt) {
		// Swing sends a series of events with the adjusting flag set while a selection is being
		// dragged; only the final, settled event is passed on.
		if (!evt.getValueIsAdjusting()) { 
			getController().fireChangeTableSelection(evt);
		}
	}

}
