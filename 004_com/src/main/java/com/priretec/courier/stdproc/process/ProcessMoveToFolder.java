/*
 * Moves each processed document into the "В обработку" subfolder of the current organisation's
 * Income folder, then sets its state to the one with ID 5.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.courier.process.MoveDoc;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.List;

public class ProcessMoveToFolder extends AbstractProcessProc
{

	public ProcessMoveToFolder() {
		super("Перенос в обработку");
	}

	
	@Override
	public void processDocList(List docList, List results, IProgressIndicator indicator)
	        throws Exception
	{
		// This override adds nothing, so handling of the list, results and progress indicator
		// stays with AbstractProcessProc.
		super.processDocList(docList, results, indicator);
	}
	public void processDoc(Doc doc) throws Exception
	{
		Folder folder = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Income")).getSubFolder("В обработку");
		MoveDoc mover = new MoveDoc(folder, false);
		mover.execute(doc);
		// The state changes only after the move, so the move runs while the document still has its
		// previous state.
		doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(5));

	}

}
