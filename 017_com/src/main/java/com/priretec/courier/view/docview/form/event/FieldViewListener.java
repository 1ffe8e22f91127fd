/*
 * Callback interface through which listeners are handed each FieldViewEvent raised by form edits.
 */
package com.priretec.courier.view.docview.form.event;

import java.util.EventListener;

public interface FieldViewListener extends EventListener {
	public void fieldViewChanged(FieldViewEvent evt);
}
