/*
 * Exposes a document edit window driven by a DocEditController as an OAPI DocEditFrame. The
 * window, state holder, print action and actuality come from the controller, while actions and the
 * current document come from its edit panel. As in the dialog variant, edits reported through the
 * panel's "modified" property also fire document selection changes.
 */
package ru.priretec.courier.oapi.view.impl;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.EditPanel;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.ui.action.ActionList;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import javax.swing.Action;

import ru.priretec.courier.oapi.view.DocEditFrame;

public class DocEditFrameImpl extends CourierFrameImpl implements DocEditFrame {

	private DocEditController docEditController;

	DocEditFrameImpl(DocEditController docEditController) {
		// No frame is passed up, and the controller is assigned only after super returns; it must
		// be set before getEditPanel is called on the following lines.
		super(null);
		this.docEditController = docEditController;
		getEditPanel().addDocSelectionListener(this);
		getEditPanel().addPropertyChangeListener("modified", new EditModifiedListener(this));
	}

	// the window is reached through the controller, no frame is kept
	@Override
	protected void setParent(Frame frame) {
	}

	@Override
	public boolean isContentActual() {
		return docEditController.isContentActual();
	}

	@Override
	public String getComponentId() {
		return "DocEditFrame";
	}

	public Component getParentComponent() {
		return docEditController.getWindow();
	}

	public Properties getStateHolder() {
	    return docEditController.getStateHolder();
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
		return getEditPanel().getCurrentDoc().getFolder();
	}

	@Override
	protected Action getPrintActionUI() {
		return docEditController.getPrintAction();
	}

	@Override
	protected Collection<Doc> getSelectedDocsUI() {
		// Capacity one, because at most the current document is added, and only when the
		// controller reports the content as actual.
		Collection<Doc> result = new ArrayList<Doc>(1);
		if (docEditController.isContentActual()) {
			result.add(getEditPanel().getCurrentDoc());
		}
		return result;
	}

	private EditPanel getEditPanel() {
		return docEditController.getEditPanel();
	}
}
