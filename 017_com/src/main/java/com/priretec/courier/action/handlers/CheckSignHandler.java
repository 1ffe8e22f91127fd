/*
 * Runs a DocSignCheckTask, built from the action access, inside a progress dialog owned by the
 * parent's frame or dialog. Errors the task reports gather in a ProcessResultCollector, which
 * lists them if there are any; otherwise a success message appears.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.DocSignCheckTask;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JOptionPane;

public class CheckSignHandler extends Handler {

    private static final String TITLE = "Проверка подписи", ERROR_TITLE = "Ошибки проверки подписи";

	public CheckSignHandler(IActionAccess acc) {
		super(acc);
	}

	public void execute() {

		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		ProgressDialog dlg = (owner instanceof Frame)?
										new ProgressDialog((Frame)owner, "Проверка подписи", "Проверка подписи"):
										new ProgressDialog((Dialog)owner, "Проверка подписи", "Проверка подписи");

		DocSignCheckTask signCheckTask = new DocSignCheckTask(acc);
		ProcessResultCollector resultCollector = new ProcessResultCollector("Ошибки проверки подписи");
		signCheckTask.addProcessListener(resultCollector);

		// The collector is read right after runWork returns, so the message choice depends on what
		// the task had reported by then.
		dlg.runWork(signCheckTask);
		if (resultCollector.hasErrors()) {
			resultCollector.showResults(acc);
		}
		else {
			JOptionPane.showMessageDialog(acc.getParentComponent(),"Проверка подписей прошла успешно","Информация", JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
