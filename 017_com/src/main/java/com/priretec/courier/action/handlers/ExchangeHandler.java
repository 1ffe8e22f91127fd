/*
 * Runs a document exchange session as one queued batch. The user first picks exchange stints in a
 * dialog, and createQueue then builds a task list that a progress dialog runs in order. The steps
 * are encryption, one exchange task per active stint plus an optional WE exchange task, moving
 * outgoing documents to the Sent folder, decryption, and incoming processing for each
 * organisation. Encryption, decryption and incoming tasks report to three result collectors, which
 * are shown after the queue ends. All of this runs inside a packed action on the multi-document
 * access.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.action.multiaction.CustomProcessIncomingTask;
import com.priretec.courier.action.multiaction.DecryptTask;
import com.priretec.courier.action.multiaction.EncryptTask;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.action.multiaction.ProcessIncomingTask;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.action.multiaction.SimplifiedProcessResultCollector;
import com.priretec.courier.action.multiaction.communic.CommunicListDlg;
import com.priretec.courier.action.multiaction.communic.ExchangeStint;
import com.priretec.courier.action.multiaction.communic.ExchangeTask;
import com.priretec.courier.action.multiaction.communic.WEExchangeTask;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.task.TaskQueueProgressDlg;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExchangeHandler extends Handler
{
	/**
	 * The same object as acc, cast once so packed-action calls and the custom incoming task can
	 * use it; construction fails with a ClassCastException if acc is not an IMultiDocActionAccess.
	 */
	private IMultiDocActionAccess	macc;
	/**
	 * Replaced by createQueue on every run that gets past the stint dialog and read by execute
	 * after the queue ends; both stay null until that first happens, hence the null checks in
	 * execute.
	 */
	private ProcessResultCollector	dTaskResultCollector;
	private ProcessResultCollector	iTaskResultCollector;

    private static final String DIALOG_TITLE = "Обмен документами";

	public ExchangeHandler(IActionAccess acc) 
	{
		super(acc);
		macc = (IMultiDocActionAccess) acc;
	}

	@Override
	public void execute() 
	{
		// Begin and end are paired through finally, so the packed action is closed even when the
		// stint dialog is cancelled or a task throws.
		macc.beginPackedAction();
		try
		{
			Window owner = UITools.getComponentOwner(acc.getParentComponent());
			ProcessResultCollector eTaskResultCollector = new ProcessResultCollector("Ошибки шифрования");
			List taskQueue = createQueue(owner, eTaskResultCollector);
			// A null queue means the stint dialog was not confirmed: no task runs and no results
			// are shown.
			if ( taskQueue != null )
			{
				TaskQueueProgressDlg wp = 
                    owner instanceof Frame ?  
                      new TaskQueueProgressDlg((Frame) owner, DIALOG_TITLE) :
                      new TaskQueueProgressDlg((Dialog) owner, DIALOG_TITLE );
				// The dialog state is restored before the run and saved after it, under the key
				// TaskQueueProgressDlg.
				wp.restoreState(acc.getStateHolder(), "TaskQueueProgressDlg");
				wp.processQueue(taskQueue);
				wp.saveState(acc.getStateHolder(), "TaskQueueProgressDlg");
				// Results are shown in queue order: encryption, then decryption, then incoming
				// processing.
				eTaskResultCollector.showResults(this.acc);
				if ( dTaskResultCollector != null )
					dTaskResultCollector.showResults(this.acc);
				if ( iTaskResultCollector != null )
					iTaskResultCollector.showResults(this.acc);
			}
		}
		catch (Throwable ex)
		{
			// Any Throwable from building or running the queue ends up in this single error box,
			// and any collectors not yet shown are skipped.
			MsgBox.showErrorMessage(this.acc.getParentComponent(), "Ошибка при обмене документами:", ex);
		}
		finally
		{
			macc.endPackedAction();
		}
	}

	/**
	 * Tasks in this order: encryption, exchange tasks, the move to Sent, decryption, then incoming
	 * processing; null when the stint dialog was not confirmed.
	 */
	protected List<CourierCoreTask> createQueue(Window owner, IProcessListener resultCollector) throws Exception
	{
		List<ExchangeStint> stintList = configureExchangeStint(owner);
		if ( stintList == null )
			return null;
		List<CourierCoreTask> taskQueue = new ArrayList<CourierCoreTask>();
		configureEncryptTask(stintList, taskQueue, resultCollector);
		configureExchange(stintList, taskQueue);
		configureMoveDocs(stintList, taskQueue);
		// A fresh decryption collector is made on each run, so execute never shows results left
		// over from an earlier session.
		dTaskResultCollector = new SimplifiedProcessResultCollector("Ошибки расшифровывания");
		configureDecryptTask(stintList, taskQueue, dTaskResultCollector);
		iTaskResultCollector = configureProcessIncome(taskQueue);
		return taskQueue;
	}

	/**
	 * Adds one move task whatever stints were chosen; subclasses can override this step.
	 */
	protected void configureMoveDocs(List<ExchangeStint> stintList, List<CourierCoreTask> taskQueue) throws Exception
	{
		taskQueue.add(new MoveDocsToSentFolderTask());
	}

	/**
	 * Adds one incoming task per local organisation of the current user, and all of them report to
	 * the single collector returned. With no local organisations nothing is added and an empty
	 * collector comes back. The rule name is read once from the default config.
	 */
	private ProcessResultCollector configureProcessIncome(List taskQueue) throws Exception 
	{
		ProcessResultCollector resultCollector = new ProcessResultCollector("Ошибки приема входящих");
		List localOrgs = LocalOrg.getLocalOrgsByUser(User.getCurrentUser());
		Iterator it = localOrgs.iterator();
		String incomeRuleName = ConfigProp.getDefaultConfig().getProperty("ProcessIncomeName");
		while (it.hasNext())
		{
			LocalOrg org = (LocalOrg) it.next();
			ProcessIncomingTask incomingTask = getProcessIncomeTask(incomeRuleName);
			incomingTask.setLocalOrg(org);
			incomingTask.addProcessListener(resultCollector);
			taskQueue.add(incomingTask);
		}
		return resultCollector;
	}

	private ProcessIncomingTask getProcessIncomeTask(String incomeRuleName) throws Exception 
	{
		ProcessIncomingTask incomingTask;
		// A null or empty ProcessIncomeName selects the standard task. Any other value selects the
		// custom task, which also gets the multi-document access; the name itself is not passed to
		// it.
		if ( incomeRuleName == null || incomeRuleName.length() == 0 )
		{
			incomingTask = new ProcessIncomingTask();
		}       
		else
		{
			incomingTask = new CustomProcessIncomingTask();
			incomingTask.setActionAccess(macc);
		}
		return incomingTask;
	}

	protected void configureDecryptTask(List<ExchangeStint> stintList, List<CourierCoreTask> taskQueue, IProcessListener listener) throws EDBException 
	{
		DecryptTask dtask = new DecryptTask();
		dtask.addProcessListener(listener);
		taskQueue.add(dtask);
	}

	protected void configureExchange(List<ExchangeStint> stintList, List<CourierCoreTask> taskQueue) throws Exception 
	{
		for ( Iterator it = stintList.iterator(); it.hasNext(); )
		{
			ExchangeStint stint = (ExchangeStint) it.next();
			// Stints with both sending and receiving switched off are skipped, so three stints
			// where one has both off give two ExchangeTask entries.
			if ( !stint.isDoSend() && !stint.isDoReceive() )
				continue;
			taskQueue.add(new ExchangeTask(stint));
		}
		// The WE exchange task is added at most once, after all stint tasks, and only when the
		// current user's group allows it.
		if ( ExternalOrg.isWEExchangeAvailable(User.getCurrentUser().getUserGroup()) )
		{
			taskQueue.add(new WEExchangeTask());
		}
	}

	protected void configureEncryptTask(List<ExchangeStint> stintList, List<CourierCoreTask> taskQueue, IProcessListener eTaskResultCollector) 
	{
		EncryptTask etask = new EncryptTask();
		etask.addProcessListener(eTaskResultCollector);
		taskQueue.add(etask);
	}
	protected List<ExchangeStint> configureExchangeStint(Window owner) throws Exception
	{
        // Returns the same list that was handed to the dialog when the dialog reports RET_OK, and
        // null otherwise, which makes createQueue return null. Dialog state is kept under
        // CommunicListDlg.
        List stintList = ExchangeStint.getExchangeStintList();
        CommunicListDlg dlg;
		if ( owner instanceof Frame )
			dlg = new CommunicListDlg((Frame)owner, stintList);
		else
			dlg = new CommunicListDlg((Dialog)owner, stintList);
		dlg.restoreState(acc.getStateHolder(), "CommunicListDlg");
		dlg.setVisible(true);
		dlg.saveState(acc.getStateHolder(), "CommunicListDlg");
		List result = null;
        if ( dlg.getReturnStatus() == CommunicListDlg.RET_OK )
        	result = stintList;
		return result;
	}
}
