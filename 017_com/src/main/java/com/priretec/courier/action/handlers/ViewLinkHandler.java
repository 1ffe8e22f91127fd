/*
 * Opens the document a link points to through OpenDocHandler.openDocument, taking the target from
 * the access object, which must be an ILinkActionAccess. A LinkException is shown as a warning
 * with its own message. Other exceptions, including a failed cast, get an error box.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.link.LinkException;
import com.priretec.courier.view.docview.link.ILinkActionAccess;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;


import javax.swing.JOptionPane;

public class ViewLinkHandler extends OpenDocHandler
{
	private static final String TITLE = "Переход на документ";

	public ViewLinkHandler(IActionAccess acc)
	{
		super(acc);
	}

	public void execute()
	{
		try
		{
			Doc linkDoc = null;
			try
			{
				linkDoc = ((ILinkActionAccess)acc).getLinkDoc();
				// The inner catch covers a LinkException from either getLinkDoc or openDocument.
				super.openDocument(linkDoc);
			}
			catch(LinkException ex)
			{
				JOptionPane.showMessageDialog(acc.getParentComponent(), ex.getMessage(), TITLE, JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		catch(Exception exc)
		{
			MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при открытии связанного докумета", exc);
		}
	}
}
