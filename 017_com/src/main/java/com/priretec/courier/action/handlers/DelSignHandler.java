/*
 * Deletes electronic signatures from documents by running a delete-sign task under a progress
 * dialog. The progress dialog is owned by the window that holds the action's parent component. The
 * task covers either the multi-selected documents or the single current document, as isMulti
 * decides. Errors the task fires go to a result collector, which is shown only when it holds
 * errors. Any throwable is shown in one error box.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.sign.Messages;
import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
 * Удаление ЭП.
 */
public class DelSignHandler extends Handler {
	/** заголовок окна */
	private static final String TITLE = Messages.getString("DelSignHandler.DLG_TITLE");
	/** Заголовок сообщения об ошибках */
	public static final String ERROR_TITLE = Messages.getString("DelSignHandler.ERR_TITLE");
	/** Текущий ключ отзываемой подписи */
	private SignKey key;
	/** Конструктор */
	public DelSignHandler(IActionAccess acc, Object obj) {
		super(acc);
		// The object must be a SignKey or null; any other type makes the constructor throw
		// ClassCastException.
		key = (SignKey) obj;
	}
	/** Конструктор */
	public DelSignHandler(IActionAccess acc) {
		// Leaves key null, which DelSignTask treats as a request to delete every signature of each
		// document.
		super(acc);
	}
	/**
	 * Выполнить действие.
	 */
	public void execute() {
		try {
			Window owner = UITools.getComponentOwner(acc.getParentComponent());
			// Any owner that is not a Frame is cast to Dialog, because ProgressDialog is built
			// from one of these two types.
			ProgressDialog dialog = 
					(owner instanceof Frame)
					?
							new ProgressDialog((Frame)owner, TITLE, "Операция")
							:
								new ProgressDialog((Dialog)owner, TITLE, "Операция");
			DelSignTask delSignTask = createDelSignTask(dialog);
			ProcessResultCollector resCollector = new ProcessResultCollector(ERROR_TITLE);
			// Registered before runWork so that errors fired while the task runs are collected.
			delSignTask.addProcessListener(resCollector);
			dialog.runWork(delSignTask);
			// A run without errors shows nothing further.
			if (resCollector.hasErrors()) {
				resCollector.showResults(acc);
			}
		} catch (Throwable ex) {
			MsgBox.showErrorMessage(acc.getParentComponent(), ERROR_TITLE, ex);
		}
	}
	/**
	 * Создание задания
	 * @param dlg диалог с индикацией
	 */
	private DelSignTask createDelSignTask (StateableJDlg dlg) {
		DelSignTask res;
		if (isMulti()) {
			// In multi mode the progress dialog itself becomes the parent of the task's
			// confirmation prompt. In single mode the task uses the owner window of acc's parent
			// component.
			res = new DelSignTask(dlg, key, (IMultiDocActionAccess) acc);
		} else {
			res = new DelSignTask(key, (IDocActionAccess) acc);
		}
		return res;
	}
	/** 
	 * Признак мультидокументности 
	 */
	private boolean isMulti() {
		boolean res = false;
		if (acc instanceof IMultiDocActionAccess) {
			// Without IMultiDocActionAccess, or when no multi-selection is reported, the
			// single-document path is taken, which requires acc to implement IDocActionAccess.
			res = ((IMultiDocActionAccess) acc).isMultiSelectedDocs();
		}
		return res;
	}
}
