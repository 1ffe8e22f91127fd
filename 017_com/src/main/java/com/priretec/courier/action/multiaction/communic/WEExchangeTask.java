/*
 * Exports the current user's outgoing documents to the export system named by EXPORT_SYSTEM_NAME.
 * The constructor resolves the "ToSend" folder type and creates the two selection conditions once,
 * and every organisation reuses them. run walks the current user's local organisations. For each
 * one it selects documents from that organisation's ToSend subfolder through both conditions and
 * passes them to exportDocs with the task's indicator. A user cancellation propagates unchanged;
 * any other failure is reported through fireTaskError and rethrown as TaskFailed.
 */
package com.priretec.courier.action.multiaction.communic;

import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.exchange.ExportSystem;
import com.priretec.courier.exchange.ccwe.DocsNotInWESelectCondition;
import com.priretec.courier.exchange.ccwe.ThinClientCondition;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocIteratorAdapter;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.courier.grouping.IDocSelectCondition;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.task.TaskFailed;

import java.util.Iterator;
import java.util.List;

public class WEExchangeTask
		extends CourierCoreTask
{
	/** Имя системы экспорта */
	private static final String EXPORT_SYSTEM_NAME = "Экспорт документов в CCWE";

	/** Типы папки со списком исходящих документов */
	private FolderType toSendFolderType;
	/** Условие выбора в список для обработки документов, отсутствующих в WE */
	private IDocSelectCondition docNotInWESelectCondition;
	/** Условие выбора в список для обработки документов тонкого клиента */
	private IDocSelectCondition thinSelectCondition;

	/** Конструктор */
	public WEExchangeTask()
			throws Exception
	{
		super("Отправка документов на сервер Комита Курьер WE");
		toSendFolderType = FolderType.getFolderTypeBySystemName("ToSend");
		docNotInWESelectCondition = new DocsNotInWESelectCondition();
		thinSelectCondition = new ThinClientCondition();
	}

	/** Обработка собственно */
	@Override
	public void run()
	{
		try
		{
			ExportSystem exportSystem = ExportSystem.getExportSystem(EXPORT_SYSTEM_NAME);
			// Only organisations linked to the current user are processed; an empty list means
			// nothing is exported.
			List orgList = LocalOrg.getLocalOrgsByUser(User.getCurrentUser());
			Iterator iterator = orgList.iterator();

			while (iterator.hasNext())
			{
				LocalOrg org = (LocalOrg)iterator.next();
				DocIterator docIterator = getDocIterator(org);
				// The adapter wraps the document iterator, and the iterator's size is passed
				// separately as the document count.
				exportSystem.exportDocs(indicator, new DocIteratorAdapter(docIterator), docIterator.size());
			}
		}
		catch (EUserCancelled e)
		{
			// Cancellation is rethrown as is, bypassing the error report below.
			throw e;
		}
		catch (Exception e)
		{
			// Because the exception leaves the loop, a failure for one organisation also skips
			// every organisation after it.
			fireTaskError(e.getMessage(), e);
			throw new TaskFailed(e);
		}
	}

	/** Возвращает список исходящих документов для заданного узла */
	private DocIterator getDocIterator(LocalOrg org)
			throws Exception
	{
		Folder rootFolder = org.getRootFolder();
		Folder toSendFolder = rootFolder.getSubFolder(toSendFolderType);
		// Documents come from the organisation's ToSend subfolder, filtered by the shared
		// not-in-WE and thin-client conditions.
		FolderSelectCriteria folderSelectCriteria = new FolderSelectCriteria(toSendFolder);
		folderSelectCriteria.addSelectCondition(docNotInWESelectCondition);
		folderSelectCriteria.addSelectCondition(thinSelectCondition);
		return folderSelectCriteria.getDocIDIterator(false);
	}
}
