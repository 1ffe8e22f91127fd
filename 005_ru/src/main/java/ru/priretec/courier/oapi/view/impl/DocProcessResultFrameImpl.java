/*
 * Exposes a multi-document processing result dialog as an OAPI DocProcessResultFrame, passing
 * every hook straight to the dialog. Its content is reported as always actual. The dialog's own
 * document selection events are bridged to OAPI listeners.
 */
package ru.priretec.courier.oapi.view.impl;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.ui.action.ActionList;

import java.awt.Component;
import java.awt.Dialog;
import java.util.Collection;
import java.util.Properties;

import javax.swing.Action;

import ru.priretec.courier.oapi.view.DocProcessResultFrame;

public class DocProcessResultFrameImpl extends CourierDialogImpl implements DocProcessResultFrame {

	private com.priretec.courier.action.multiaction.DocProcessResultFrame resultDialog;

	DocProcessResultFrameImpl(com.priretec.courier.action.multiaction.DocProcessResultFrame _dialog) {
		// super runs setParent, which fills resultDialog before the listener is added; the field
		// must keep having no initializer, or it would be reset to null after super returns.
		super(_dialog);
		resultDialog.addDocSelectionListener(this);
	}

	@Override
	protected void setParent(Dialog _dialog) {
		resultDialog = (com.priretec.courier.action.multiaction.DocProcessResultFrame) _dialog;
	}

	@Override
	public boolean isContentActual() {
		return true;
	}

	@Override
	public String getComponentId() {
		return com.priretec.courier.action.multiaction.DocProcessResultFrame.PROCESS_RESULT_FRAME_ID;
	}

	public Component getParentComponent() {
		return resultDialog.getParentComponent();
	}

	public Properties getStateHolder() {
	    return resultDialog.getStateHolder();
	}

	@Override
	protected Action getActionUI(String id) {
		return resultDialog.getAction(id);
	}

	@Override
	protected ActionList getActionListUI(String id) {
		return resultDialog.getActionList(id);
	}

	@Override
	protected Folder getCurrentFolderUI() {
		return resultDialog.getCurrentFolder();
	}

	@Override
	protected Action getPrintActionUI() {
		return resultDialog.getPrintAction();
	}

	@Override
	protected Collection<Doc> getSelectedDocsUI() {
		return resultDialog.getSelectedDocs();
	}
}
