/*
 * Property action for dictionaries that opens a DictDocEditDlg in place of the base dialog, so
 * existing records are edited through the document-based editor.
 */
package com.priretec.courier.dictview;

import com.priretec.dictionary.view.DictPropertyDlg;
import com.priretec.dictionary.view.IDictActionAccess;
import com.priretec.dictionary.view.PropertyAction;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class CourPropertyAction extends PropertyAction
{
	public CourPropertyAction(IDictActionAccess _acc,String iconDir)
	{
		super(_acc,iconDir);
	}
	
	protected DictPropertyDlg createDialog(Component parent) throws Exception 
	{
		Window owner = UITools.getComponentOwner(parent);
		// The owner decides the constructor, and any owner that is not a Dialog is cast to Frame.
		if (owner instanceof Dialog)
			return new DictDocEditDlg((Dialog)owner,table);
		else
			return new DictDocEditDlg((Frame)owner,table);
	}
}
