/*
 * Shows the result of a failed dictionary check to the user, with dialogs placed over the parent
 * component given at construction.
 */
package com.priretec.courier.dictview;

import com.priretec.ui.MsgBox;

import java.awt.Component;
import java.io.FileNotFoundException;

import javax.swing.JOptionPane;

class CheckContentVisitor implements CheckVisitor
{
	private final Component parent;
	
	public CheckContentVisitor(Component _parent)
	{
		parent = _parent;
	}
	
	public void accept(Throwable t)
	{
		// A FileNotFoundException is reported as an information message saying that this
		// dictionary has no checks, and any other throwable goes to the error box.
		if(t instanceof FileNotFoundException)
			JOptionPane.showMessageDialog(parent,"Для данного справочника нет проверок","Информация",JOptionPane.INFORMATION_MESSAGE);
		else
			MsgBox.showErrorMessage(parent,"Ошибка при выполнении проверок:",t);
	}
}
