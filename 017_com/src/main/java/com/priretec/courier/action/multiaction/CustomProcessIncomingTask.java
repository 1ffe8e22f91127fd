/*
 * Runs one configured rule over the incoming documents in the local organisation's folder, using
 * the acc, indicator, handler and selector support inherited from ProcessIncomingTask. Documents
 * are locked first and unlocked in a finally block. A folder-change message is published when SML
 * is in use.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.action.rule.RuleDocInvoker;
import com.priretec.courier.action.rule.RuleInvoker;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.FolderContentChangedMessage;
import com.priretec.ui.waitpls.task.TaskFailed;
import com.priretec.util.ConfigProp;

import java.util.List;

/**
 * Наследник ProcessIncomingTask для обработки вх. документов 
 * по правилу, имя которого задано в конфигурации
 */

public class CustomProcessIncomingTask extends ProcessIncomingTask
{

	public CustomProcessIncomingTask() throws Exception
	{
	}

	
	public void run()
	{
		try {
			String incomeRuleName = ConfigProp
				.getDefaultConfig().getProperty( "ProcessIncomeName" );

			// A missing or empty ProcessIncomeName fails the task before any document is locked.
			if( incomeRuleName == null || incomeRuleName.length() == 0 ) {
				throw new TaskFailed( new Exception( "Empty 'ProcessIncomeName'" ) );
			}

			// лишь процессор вх. документов
			RuleInvoker ri = new RuleDocInvoker( acc, indicator );

			// вх. папка
			Folder incomeFolder = localOrg.getRootFolder().getSubFolder( folderType );

			// найти вх. документы
			FolderSelectCriteria selector = prepareSelector( incomeFolder );
			
			DocumentFactory df = DocumentFactory.getInstance();
			
			List docList = selector.getDocList();

			// Lock results go to the handler, and the same list that was passed for locking is
			// then handed to the rule.
			handler.handleResults( df.lockingDocumentList( docList ) );

			// The finally block runs even if the rule throws, so closed documents are also
			// unlocked after a failure.
			try {
				ri.setDocs( docList );

				// запустить правило обработки вх. документов
				ri.invoke( incomeRuleName );
			} finally {
				// разблокировать закрытые документы и оповестить об изменении папки
				df.unlockingOnlyClosedDocumentList(docList);
				if( SMLManager.getInstance().isWorkWithSML() ) {
					SMLManager.getInstance().publishMessage( new FolderContentChangedMessage( incomeFolder ) );
				}
			}
		} catch( Exception e ) {
			// Any exception raised while preparing or running the rule surfaces as a TaskFailed
			// that wraps the cause.
			throw new TaskFailed( e );
		}
	}

}
