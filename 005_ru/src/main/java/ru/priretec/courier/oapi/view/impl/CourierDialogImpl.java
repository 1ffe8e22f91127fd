/*
 * Base for OAPI views of a Dialog; the constructor hands the dialog to the subclass's setParent to
 * store.
 */
package ru.priretec.courier.oapi.view.impl;

import java.awt.Dialog;

import ru.priretec.courier.oapi.view.CourierFrame;

public abstract class CourierDialogImpl extends AbstractServiceManager implements CourierFrame {

	protected CourierDialogImpl(Dialog dialog) {
		super();
		setParent(dialog);
	}

	protected abstract void setParent(Dialog dialog);
}
