/*
 * Base for background tasks that work on a user-chosen file. Callers set the action access, the
 * file path and a description, then start the thread, and run hands control to the subclass's
 * execute.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.util.Msg;

public abstract class AttachProcess extends Thread {

	protected String description;
	protected IDocActionAccess acc;
	protected String parameter;  // путь к файлу, выбранному пользователем

	public void run() {
		try {
			execute();
		} catch (Exception ex) {
			// Any failure in execute ends here, so it is shown to the user and logged instead of
			// escaping the thread.
			Msg.message(Msg.ALERT, "Ошибка запуска процесса!");
			Msg.logStackTrace(ex);
		}
	}

	public abstract void execute() throws Exception;

	public void setActionAccess(IDocActionAccess newAcc) {
		acc = newAcc;
	}

	public void setParameter(String filePath) {
		parameter = filePath;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
