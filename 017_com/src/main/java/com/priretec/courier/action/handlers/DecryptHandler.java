/*
 * Runs a DecryptTask in a progress dialog inside a packed action on the multi-document access,
 * then lets a SimplifiedProcessResultCollector show whatever the task reported. The handler passes
 * the task no documents or access. Any throwable is shown in an error box, and endPackedAction
 * runs in finally.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.DecryptTask;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.SimplifiedProcessResultCollector;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class DecryptHandler extends Handler
{

    private static final String TITLE = "Расшифровка документов", LABEL = "Действие";

	public DecryptHandler(IActionAccess acc) {
		super(acc);
	}

	public void execute()
	{
		IMultiDocActionAccess macc = (IMultiDocActionAccess) acc;
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		ProgressDialog dlg = (owner instanceof Frame)?
				new ProgressDialog((Frame)owner, TITLE, LABEL):
				new ProgressDialog((Dialog)owner, TITLE, LABEL);

		macc.beginPackedAction();
		try {

			DecryptTask dtask = new DecryptTask();
			SimplifiedProcessResultCollector resultCollector = new
			SimplifiedProcessResultCollector("Ошибки расшифровывания");
			dtask.addProcessListener(resultCollector);

			dlg.runWork(dtask);

			// Results are shown after every run, with or without errors, instead of branching on
			// hasErrors as the other handlers do.
			resultCollector.showResults(acc);

		}
		catch (Throwable ex) {
			MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибки расшифровывания", ex);
		}
		finally {
			macc.endPackedAction();

		}
	}
}
