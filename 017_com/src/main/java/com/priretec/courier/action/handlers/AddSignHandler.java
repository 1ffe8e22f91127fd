/*
 * Adds a signature with the given SignKey by running a DocSignAddTask inside a progress dialog.
 * Afterwards it shows the errors that were collected during the run. The constructor takes the key
 * from its untyped object argument and creates one PasswordRecovery per handler. Each execute call
 * passes that PasswordRecovery to its new task.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.DocSignAddTask;
import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class AddSignHandler extends Handler
{

	private static final String		TITLE								= "Добавление подписи";

	private static final String		ERROR_TITLE							= "Ошибки добавления подписи";

	private SignKey					key;

	private PasswordRecovery		passwordRecovery;

	public AddSignHandler(IActionAccess acc, Object obj)
	{
		super(acc);
		// The argument must be a SignKey or null; any other type throws ClassCastException here.
		key = (SignKey) obj;
		passwordRecovery = new PasswordRecovery(acc);
	}

	@Override
	public void execute()
	{
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		ProgressDialog dlg;
		// The owner's type decides which ProgressDialog constructor is used; any owner that is not
		// a Frame is cast to Dialog.
		if (owner instanceof Frame)
		{
			dlg = new ProgressDialog((Frame) owner, TITLE, TITLE);
		} else
		{
			dlg = new ProgressDialog((Dialog) owner, TITLE, TITLE);
		}
		DocSignAddTask signAddTask = new DocSignAddTask(acc, key, passwordRecovery);
		ProcessResultCollector resultCollector = new ProcessResultCollector(ERROR_TITLE);
		// The collector is attached before runWork so the run's events can reach it; showResults
		// then reports what it gathered under ERROR_TITLE.
		signAddTask.addProcessListener(resultCollector);
		dlg.runWork(signAddTask);
		resultCollector.showResults(acc);

	}

}
