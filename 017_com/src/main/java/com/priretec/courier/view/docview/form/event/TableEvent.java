/*
 * Wraps a TableViewEvent as an ActionEvent with the same source and the command "LinkAction",
 * keeping the original event available through getSourceEvent.
 */
package com.priretec.courier.view.docview.form.event;

import java.awt.event.ActionEvent;

/**
 * Событие, порожденное  таблицей полем в форме
 */
public class TableEvent extends ActionEvent{
	TableViewEvent srcEvt = null;
	
	public TableEvent(TableViewEvent evt) {
		super( evt.getSource(), ActionEvent.ACTION_PERFORMED, "LinkAction");
		srcEvt =evt;
	}
	public TableViewEvent getSourceEvent() { return srcEvt;}
}
