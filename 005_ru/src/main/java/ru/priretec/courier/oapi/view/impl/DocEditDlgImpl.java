/*
 * Exposes a document edit dialog as an OAPI DocEditDlg, with its edit panel's current document as
 * the only possible selection. The constructor subscribes the object to the panel's document
 * selection events and to its "modified" property. Both a selection change and an edit therefore
 * end in fireDocSelectionChanged.
 */
package ru.priretec.courier.oapi.view.impl;

import com.priretec.courier.action.docedit.EditPanel;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.ui.action.ActionList;

import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import javax.swing.Action;

import ru.priretec.courier.oapi.view.DocEditDlg;

public class DocEditDlgImpl extends CourierDialogImpl implements DocEditDlg {

	private com.priretec.courier.action.docedit.DocEditDlg editDlg;

	DocEditDlgImpl(com.priretec.courier.action.docedit.DocEditDlg editDlg) {
		// super stores editDlg through setParent, which has to happen before the edit panel is
		// reached on the next lines; editDlg must keep having no initializer, or it would be reset
		// after super returns.
		super(editDlg);
		getEditPanel().addDocSelectionListener(this);
		getEditPanel().addPropertyChangeListener("modified", new EditModifiedListener(this));
	}

	@Override
	protected void setParent(Dialog dialog) {
		editDlg = (com.priretec.courier.action.docedit.DocEditDlg) dialog;
	}

	@Override
	public boolean isContentActual() {
		return editDlg.isContentActual();
	}

	@Override
	public String getComponentId() {
		return com.priretec.courier.action.docedit.DocEditDlg.EDIT_DIALOG_ID;
	}

	public Component getParentComponent() {
		return editDlg.getParentComponent();
	}

	public Properties getStateHolder() {
	    return editDlg.getStateHolder();
	}

	@Override
	protected Action getActionUI(String id) {
		return getEditPanel().getAction(id);
	}

	@Override
	protected ActionList getActionListUI(String id) {
		return getEditPanel().getActionList(id);
	}

	@Override
	protected Folder getCurrentFolderUI() {
		// The folder comes from the panel's current document, not from anything the dialog tracks.
		return getEditPanel().getCurrentDoc().getFolder();
	}

	@Override
	protected Action getPrintActionUI() {
		return editDlg.getPrintAction();
	}

	@Override
	protected Collection<Doc> getSelectedDocsUI() {
		Collection<Doc> result = new ArrayList<Doc>();
		// At most one document: the current one, and only while the content is actual; otherwise
		// the set is empty.
		if (editDlg.isContentActual()) {
			result.add(getEditPanel().getCurrentDoc());
		}
		return result;
	}

	private EditPanel getEditPanel() {
		return editDlg.getEditPanel();
	}
}
