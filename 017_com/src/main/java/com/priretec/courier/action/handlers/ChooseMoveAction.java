/*
 * Action that asks the user for a target folder and moves the selected documents there through
 * MoveImpl. selectFolder offers the folders of the local organisations tied to the current user
 * and returns null on cancel or error, in which case actionPerformed does nothing.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.MoveImpl;
import com.priretec.courier.doc.DocMovement;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.view.foldertree.FolderSelectionDlg;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.MultiAction;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Vector;

public class ChooseMoveAction extends IconAction {

	private IActionAccess acc;
	private DocMovement move;
	private MultiAction action;

	public ChooseMoveAction(IActionAccess _acc, String icondir, MultiAction _action) {
		super(
			"Выбрать папку",
			"Переместить документ в выбранную папку",
			icondir,
			"move.gif");

		acc = _acc;
		action = _action;
	}

	public void actionPerformed(ActionEvent evt) {

		Folder folder = selectFolder();
		if (folder == null) return;

		// The access is cast to IMultiDocActionAccess, so this action needs a multi-document
		// access; any other kind throws ClassCastException here.
		MoveImpl.moveDocs((IMultiDocActionAccess)this.acc, folder);
	}

	private Folder selectFolder() {

		try {
			User user = User.getCurrentUser();
			Vector orgs = LocalOrg.getLocalOrgsByUser(user);

			Window owner = UITools.getComponentOwner(acc.getParentComponent());

			FolderSelectionDlg dlg = (owner instanceof Frame)?
										new FolderSelectionDlg((Frame)owner, orgs):
										new FolderSelectionDlg((Dialog)owner, orgs);
			// State is restored before showing and saved right after under the same
			// "FolderSelectionDlg" key, so each use reads back what the previous one stored.
			dlg.restoreState(acc.getStateHolder(), "FolderSelectionDlg");
			dlg.setVisible(true);
			dlg.saveState(acc.getStateHolder(), "FolderSelectionDlg");
			// Only return status RET_OK yields a folder. Any other status, like an exception, gives
			// null and cancels the move.
			if (dlg.getReturnStatus() != FolderSelectionDlg.RET_OK) return null;
			return dlg.getSelectedFolder();

		} catch (Exception ex) {
			// Failures while loading the user or the organisations also end up here, after the
			// error box.
			MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при выборе папки", ex);
			return null;
		}
	}

}
