/*
 * Copy variant of EditHandler: the menu action comes from an access object that must implement
 * ITextEditActionAccess.
 */
package com.priretec.ui.action;

import javax.swing.Action;
import javax.swing.text.DefaultEditorKit;

public class EditCopyHandler extends EditHandler {
	public EditCopyHandler(IActionAccess acc) {
		super(acc);
	}

	@Override
	protected Action getParentAction() {
		return ((ITextEditActionAccess)acc).getCopyAction();
	}

	@Override
	protected Action getAction() {
		return new DefaultEditorKit.CopyAction();
	}

}
