/*
 * Add action for dictionaries that swaps the base property dialog for a DictDocAddDlg in
 * new-record mode, so the copy flag is false.
 */
package com.priretec.courier.dictview;

import com.priretec.dictionary.view.AddAction;
import com.priretec.dictionary.view.DictPropertyDlg;
import com.priretec.dictionary.view.IDictActionAccess;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class CourAddAction extends AddAction
{
	public CourAddAction(IDictActionAccess _acc,String iconDir)
	{
		super(_acc,iconDir);
	}
	
	protected DictPropertyDlg createDialog(Component parent) throws Exception 
	{
		Window owner = UITools.getComponentOwner(parent);
		// The dialog constructors need a Dialog or Frame owner, so any owner that is not a Dialog
		// is cast to Frame.
		if (owner instanceof Dialog)
			return new DictDocAddDlg((Dialog)owner,table,false);
		else
			return new DictDocAddDlg((Frame)owner,table,false);
	}
}
