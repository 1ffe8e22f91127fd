/*
 * Opens a dialog for configuring how documents of a fixed type are filled on copy, loading the
 * fill group under the "Copy" key. The dialog owner is the window that contains the action's
 * parent component. The dialog layout is restored before the dialog is shown and saved after
 * setVisible returns. A FileNotFoundException is reported as "no copy filling for this type";
 * other failures go to MsgBox.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.SetupFillGroupDlg;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.FileNotFoundException;

import javax.swing.JOptionPane;

public class SetupOnCopyHandler extends Handler
{
	private DocType type;

	public SetupOnCopyHandler(IActionAccess _acc, Object obj)
	{
		super(_acc);
		// type.getName() in execute needs a non-null type; a NullPointerException there lands in
		// the Throwable handler.
		type = (DocType)obj;
	}

	public void execute()
	{
		try
		{
			FillGroup fgroup = FillGroup.getFillGroup(type, "Copy");
			String title = new StringBuffer().append("Заполнение при копировании: ").append(type.getName()).toString();
			Window owner = UITools.getComponentOwner(acc.getParentComponent());
			SetupFillGroupDlg dlg = (owner instanceof Frame) ? new SetupFillGroupDlg((Frame)owner, title, fgroup) :
													new SetupFillGroupDlg((Dialog)owner, title, fgroup);
			// Uses the same state key as SetupOnCreateHandler, so both fill dialogs read and write
			// one stored layout.
			dlg.restoreState(acc.getStateHolder(), "SetupFillGroupDlg");
			dlg.setVisible(true);
			dlg.saveState(acc.getStateHolder(), "SetupFillGroupDlg");
		}
		catch(FileNotFoundException ex)
		{
			JOptionPane.showMessageDialog(acc.getParentComponent(), "В выбранном типе документов нет заполнения при копировании", "Ошибка", JOptionPane.ERROR_MESSAGE);    
		}
		catch(Throwable ex)
		{
			MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при конфигурировании заполнения при копировании:", ex);    
		}
	}
}
