/*
 * Cut variant of EditHandler: the menu action comes from an access object that must implement
 * ITextEditActionAccess.
 */
package com.priretec.ui.action;

import javax.swing.Action;
import javax.swing.text.DefaultEditorKit;

public class EditCutHandler extends EditHandler {
	public EditCutHandler(IActionAccess acc) {
		super(acc);
	}

	@Override
	protected Action getParentAction() {
		return ((ITextEditActionAccess)acc).getCutAction();
	}

	@Override
	protected Action getAction() {
		return new DefaultEditorKit.CutAction();
	}

}
