/*
 * Checks the specification documents linked to the given document and, when any of them is not
 * marked as checked, fails the process and lists those documents in a modal result dialog. execute
 * collects the warnings and calls showMessageDialog only when that list is non-empty.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.action.multiaction.DocProcessResultFrame;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

public class CheckSpecifications extends AbstractDocumentProcess {

	private static final String TITLE = "Не проверенные спецификации";
	private static final String WARNING = "Не проверен";

    private static final String TYPE = "SPECIFICATION";

	@Override
	public void execute(Document document) throws Exception {
	    // The same constant serves as link type and document type, so only SPECIFICATION documents
	    // reached through SPECIFICATION links are examined.
	    List<Document> listDocuments = ToolsOAPI.getLinks(document, TYPE, TYPE);
		List<ProcessResult> listWarnings = new ArrayList<ProcessResult>();

		for (Document test : listDocuments) {
			if(!test.getAttributes().isChecked()){
				// The result frame takes core documents, so each unchecked one is loaded again by
				// its id through DocumentFactory.
				ProcessResult warning = new ProcessResult(DocumentFactory.getInstance().getDocument(test.getId()), WARNING);
				listWarnings.add(warning);
			}
		}

		if(!listWarnings.isEmpty()){
			setResult(false);
			showMessageDialog(listWarnings);
		}
	}

	private void showMessageDialog(List<ProcessResult> msgList) throws Exception {
		Window owner = UITools.getComponentOwner(this.getRule().getActionAccess().getParentComponent());
		// The frame constructor needs a Frame or a Dialog owner; any owner that is not a Frame is
		// cast to Dialog.
		DocProcessResultFrame dlg = (owner instanceof Frame) ? new DocProcessResultFrame((Frame)owner, TITLE, msgList, Session.getSession().getDefaultFolder())
		                                                     : new DocProcessResultFrame((Dialog)owner, TITLE, msgList, Session.getSession().getDefaultFolder());

	    dlg.setModal(true);
	    dlg.restoreState(this.getRule().getActionAccess().getStateHolder(), "DocProcessResultFrame");
	    dlg.setVisible(true);
	}
}
