/*
 * Lets the user pick a directory and writes its absolute path into the document field named by the
 * "field" attribute. init reads that attribute. invoke passes the field's current value to getFile
 * as the starting directory, and the field is overwritten only when the dialog is approved.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.UITools;

import java.io.File;

import org.w3c.dom.Element;

public class SelectFolder extends AbstractEditProc
{
	public String field;

	public SelectFolder()
	{
		super("Выбор каталога");
	}

	public void init(Element xnode)
	{
		field = xnode.getAttribute("field");
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
	{
		File path = null;
		try {
			// Any exception here, such as one from a field that cannot be read, leaves path null,
			// so the field keeps its old value.
			path = getFile("Выбор каталога обмена", acc, dc.getField(field).getValue());
		} catch (Exception e) {}
		if (path != null) {
			dc.getField(field).setValue(path.getAbsolutePath());
		}
	}

	protected File getFile(String title, IEditActionAccess acc, String currentPath)
	{
		File file = null;
		// A null current value, or a path that does not exist, makes the dialog start in the
		// working directory ".".
		File currentDir = (currentPath != null && new File(currentPath).exists()) ?
			new File(currentPath) : new File(".");
		AdvancedFileChooser chooser = new AdvancedFileChooser(currentDir);
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(AdvancedFileChooser.DIRECTORIES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		if (chooser.showOpenDialog(UITools.getComponentOwner(acc.getParentComponent())) == AdvancedFileChooser.APPROVE_OPTION) {
			file = chooser.getSelectedFile();
		}
		chooser.cancelSelection();
		return file;
	}
}
