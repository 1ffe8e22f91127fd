/*
 * Paste variant of EditHandler: the menu action comes from an access object that must implement
 * ITextEditActionAccess.
 */
package com.priretec.ui.action;

import javax.swing.Action;
import javax.swing.text.DefaultEditorKit;

public class EditPasteHandler extends EditHandler {
	public EditPasteHandler(IActionAccess acc) {
		super(acc);
	}

	@Override
	protected Action getParentAction() {
		return ((ITextEditActionAccess)acc).getPasteAction();
	}

	@Override
	protected Action getAction() {
		return new DefaultEditorKit.PasteAction();
	}

}
