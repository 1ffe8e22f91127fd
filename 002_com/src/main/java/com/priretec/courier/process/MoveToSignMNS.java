/*
 * Variant of the delayed move that sends documents to a "ToSign" folder, and lets the user pick
 * one when the "Outgone" folder has several ToSign subfolders. The rest of the run comes from
 * MoveToDelayedMNS.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.process.forms.SelectFolders;
import com.priretec.courier.util.exceptions.ECancelException;
import com.priretec.ui.UITools;

import java.util.ArrayList;
import java.util.List;

public class MoveToSignMNS extends MoveToDelayedMNS {
	private Folder moveTo;

	/**
	 * Unlike the parent, it resolves the folder again on every call. With more than one candidate,
	 * a modal single-choice list opens with the first entry selected, and cancelling throws
	 * ECancelException, which the parent's execute turns into an early return. With zero or one
	 * candidate, the folder is found by type under the organisation root, not among the Outgone
	 * children.
	 */
	public Folder getFolderTo() throws Exception {
		FolderType folderOutgoneType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Outgone");
		Folder folderOutgone = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(folderOutgoneType);
		List<IFolder> folders = folderOutgone.getSubFolders();
		List<IFolder> foldersSelect = new ArrayList<IFolder>(1);
		for (IFolder folder : folders) {
			if (((Folder) folder).getType().getSystemName().equals("ToSign")) {
				foldersSelect.add(folder);
			}
		}
		if (foldersSelect.size() > 1) {
			SelectFolders selectFolder = new SelectFolders(UITools.getActiveWindow(), true);
			selectFolder.setTitle("Перемещение документов");
			selectFolder.list.setMultipleMode(false);
			for (IFolder folder : foldersSelect) {
				selectFolder.list.add(folder.getName());
			}
			selectFolder.list.select(0);
			selectFolder.setVisible(true);
			if (!selectFolder.isOk())
				throw new ECancelException();

			String folderName = selectFolder.list.getSelectedItem();
			// With no selected item, the folder stored by an earlier call is returned.
			if (folderName != null) {
				moveTo = folderOutgone.getSubFolder(folderName);
			}
		} else {
			FolderType folderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("ToSign");
			moveTo = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(folderType);
		}
		return moveTo;
	}
}
