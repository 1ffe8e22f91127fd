/*
 * Opens a dialog for configuring the check group of a document type, taking the type from the
 * constructor argument or, when that is null, from the current document of the action access. The
 * dialog's layout is restored from the state holder before it is shown and saved back after
 * setVisible returns, under one fixed key. A FileNotFoundException is reported as "no checks for
 * this document type"; any other throwable goes to a generic error box.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.proc.check.SetupCheckGroupDlg;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.FileNotFoundException;

import javax.swing.JOptionPane;

public class SetupCheckHandler extends Handler
{
	/**
	 * Fixed document type; null means the type is read from the current document on every execute.
	 */
	private DocType type;

	public SetupCheckHandler(IActionAccess acc)
	{
		this(acc, null);
	}

	public SetupCheckHandler(IActionAccess acc, Object obj)
	{
		super(acc);
		type = (DocType)obj;
	}

	public void execute()
	{
		Window owner = UITools.getActiveWindow();
		try
		{
			DocType docType = getDocType();
			CheckGroup cgroup = CheckGroup.getCheckGroup(docType);
			String title = new StringBuffer("Проверки документа: ").append(docType.getName()).toString();
			// Any owner that is not a Frame is cast to Dialog; a ClassCastException from another
			// window kind is caught by the Throwable handler below.
			SetupCheckGroupDlg dlg = (owner instanceof Frame) ? new SetupCheckGroupDlg((Frame)owner, title, cgroup) : new SetupCheckGroupDlg((Dialog)owner, title, cgroup);
			dlg.restoreState(acc.getStateHolder(), "SetupCheckGroupDlg");
			dlg.setVisible(true);
			dlg.saveState(acc.getStateHolder(), "SetupCheckGroupDlg");
		}
		catch(FileNotFoundException ex)
		{
			JOptionPane.showMessageDialog(owner, "В данном типе документов нет проверок", "Ошибка", JOptionPane.ERROR_MESSAGE);    
		}
		catch(Throwable ex)
		{
			MsgBox.showErrorMessage(owner, "Ошибка при конфигурировании проверок документа:", ex);    
		}
	}

	private DocType getDocType()
	{
		// Without a fixed type, acc must implement IDocActionAccess; a failed cast is reported
		// through the generic error box.
		return ((type == null) ? ((IDocActionAccess)acc).getCurrentDoc().getType() : type);
	}
}
