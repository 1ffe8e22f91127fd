/*
 * Lets the user pick a file and writes the chosen file's path into the document field named by the
 * "source" attribute. Cancelling or any error leaves the field unchanged.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.UITools;

import java.io.File;

import javax.swing.JFileChooser;

import org.w3c.dom.Element;

public class GetExtPetch extends AbstractEditProc {
	public String field;
	
	public GetExtPetch() {
		super("Выбор исполняемого файла");		
	}

	@Override
	public void init(Element xnode) {
		field = xnode.getAttribute("source");
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		File cfgFile = null;
		// Exceptions from the chooser are discarded, leaving cfgFile null so nothing is written.
		try { cfgFile = getFile("Выбор исполняемого файла", acc); } catch (Exception ex) {}
		if (cfgFile != null) {
			dc.getField(field).setValue(cfgFile.getPath());
		}
		
	}
	
	
	/**
	 * Shows a files-only open dialog owned by the action's parent window. Returns getSelectedFile
	 * on approval, otherwise null.
	 */
	protected File getFile(String title, IEditActionAccess acc) {
		File file = null;
		AdvancedFileChooser fc = new AdvancedFileChooser();
		fc.setDialogTitle(title);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(true);
		if (fc.showOpenDialog(UITools.getComponentOwner(acc.getParentComponent())) == JFileChooser.APPROVE_OPTION) {
			file = fc.getSelectedFile();
		}
		fc.cancelSelection();
		return file;
	}
	
}
