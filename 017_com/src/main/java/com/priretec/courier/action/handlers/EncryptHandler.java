/*
 * Encrypts the selected documents by running an EncryptTask in a progress dialog owned by the
 * parent window, inside a packed action on acc. acc must implement IMultiDocActionAccess. Task
 * errors are collected and shown after the run, and a throwable is shown in an error box.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.EncryptTask;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
 * Обработчик для шифрования документов
 * 
 */

public class EncryptHandler extends Handler {

	/**
	 * Конструктор
	 */
	public EncryptHandler(IActionAccess acc) {
		super(acc);
	}

	/**
	 * Выполнение шифрования
	 */
	public void execute() {
		// The cast and the dialog creation sit outside the try, so failures here propagate to the
		// caller.
		IMultiDocActionAccess macc = (IMultiDocActionAccess) acc;
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		ProgressDialog dlg;
		if (owner instanceof Frame) {
			dlg = new ProgressDialog((Frame) owner, "Шифрование документов",
					"Шифрование документов");
		} else {
			dlg = new ProgressDialog((Dialog) owner, "Шифрование документов",
					"Шифрование документов");
		}
		// Begun before the try, so endPackedAction in finally runs only after beginPackedAction
		// has succeeded.
		macc.beginPackedAction();
		try {
			EncryptTask etask = new EncryptTask();
			ProcessResultCollector resultCollector = new ProcessResultCollector(
					"Ошибки шифрования");
			etask.addProcessListener(resultCollector);
			dlg.runWork(etask);
			// Called after every completed run, whether or not errors were collected.
			resultCollector.showResults(acc);
		} catch (Throwable ex) {
			MsgBox.showErrorMessage(
					acc.getParentComponent(),
					"Ошибка при шифровании документов:",
					ex);
		} finally {
			macc.endPackedAction();
		}
	}
}
