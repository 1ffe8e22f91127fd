/*
 * Moves the selected documents into the current organisation's subfolder named by the DocMovement
 * destination; when that subfolder is not found, execute does nothing.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.MoveImpl;
import com.priretec.courier.doc.DocMovement;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

public class MoveHandler extends Handler
{	
	private DocMovement move;

	public MoveHandler(IActionAccess _acc, Object movement)
	{
		super(_acc);
		// The movement argument must be a DocMovement, or construction fails at this cast.
		this.move = (DocMovement)movement;
	}

	public void execute() 
	{
		Folder dest = LocalOrg.getCurrentOrg().getRootFolder().getSubFolder(move.getDestination());
		if (dest != null)
		{
			MoveImpl.moveDocs((IMultiDocActionAccess)acc, dest);
		}
	}
}
