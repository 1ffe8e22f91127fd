/*
 * Copy action for dictionaries that swaps the base dialog for a DictDocAddDlg with the copy flag
 * set, so the dialog runs its "Copy" fill procedures.
 */
package com.priretec.courier.dictview;

import com.priretec.dictionary.view.CopyAction;
import com.priretec.dictionary.view.DictPropertyDlg;
import com.priretec.dictionary.view.IDictActionAccess;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class CourCopyAction extends CopyAction
{
	public CourCopyAction(IDictActionAccess _acc,String iconDir)
	{
		super(_acc,iconDir);
	}
	
	protected DictPropertyDlg createDialog(Component parent) throws Exception
	{
		Window owner = UITools.getComponentOwner(parent);
		// Any owner that is not a Dialog is cast to Frame, because those are the only two
		// DictDocAddDlg constructors.
		if (owner instanceof Dialog)
			return new DictDocAddDlg((Dialog)owner,table,true);
		else
			return new DictDocAddDlg((Frame)owner,table,true);
	}
}
