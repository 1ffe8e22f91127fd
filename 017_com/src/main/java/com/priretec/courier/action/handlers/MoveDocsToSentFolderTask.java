/*
 * A queue task that moves the documents in each local organisation's ToSend folder into its Sended
 * folder, for every local organisation of the current user. Folder types are resolved once in the
 * constructor. run selects documents by folder and hands them to MoveDoc together with the
 * inherited progress indicator.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.FolderSelectCondition;
import com.priretec.courier.process.MoveDoc;
import com.priretec.ui.waitpls.task.TaskFailed;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class MoveDocsToSentFolderTask extends CourierCoreTask 
{
	private FolderType toSendFolderType;
	private FolderType sentFolderType;
	
	public MoveDocsToSentFolderTask() throws SQLException
	{
		super("Перенос документов в папку 'Отправленные'");
		toSendFolderType = FolderType.getFolderTypeBySystemName("ToSend");
		sentFolderType = FolderType.getFolderTypeBySystemName("Sended");
	}
	public void run() 
	{
		try		
		{
			List orgList = LocalOrg.getLocalOrgsByUser(User.getCurrentUser());
			for ( Iterator it = orgList.iterator(); it.hasNext(); )
			{
				LocalOrg from = (LocalOrg) it.next();
				// Both folders are subfolders of the organisation's root folder; documents are
				// selected from the ToSend one and moved to the Sended one.
				DocIterator docIterator = getDocIterator(from);
				Folder sentFolder = getFolder(from, sentFolderType);
				MoveDoc mover = new MoveDoc(sentFolder, false);
				mover.setExecuteLeave(false);
				mover.execute(indicator, docIterator);
			}
		}
		catch (Exception e)
		{
			// The first failing organisation ends the run: the error goes to the task listeners
			// and is rethrown as TaskFailed, so later organisations are not processed.
			this.fireTaskError(e.getMessage(), e);
			throw new TaskFailed(e);
		}
	}
	private DocIterator getDocIterator(LocalOrg from) throws Exception
	{
		DefaultSelectCriteria selector = new DefaultSelectCriteria();
		addFolderSelectCondition(selector, from);
		return selector.getDocIDIterator(false);
	}
	/**
	 * Restricts the selection to documents in the given organisation's ToSend folder.
	 */
	private void addFolderSelectCondition(DocSelectCriteria docSelectCriteria, LocalOrg localOrg) throws SQLException 
	{
		Folder toSendFolder = getFolder(localOrg, toSendFolderType);
		FolderSelectCondition selectCondition = new FolderSelectCondition(toSendFolder);
		docSelectCriteria.addSelectCondition(selectCondition);
	}
	private Folder getFolder(LocalOrg localOrg, FolderType folderType) 
	{
		Folder rootFolder = localOrg.getRootFolder();
		return rootFolder.getSubFolder(folderType);
	}
}
