/*
 * Background task that asks the link manager to restore document links and reports any exception
 * as a task error with its message.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.app.Session;

public class RestoreLinksTask extends CourierCoreTask {

	public RestoreLinksTask() {
		super("Восстановление связей документов");
	}

	public void run() {
		try {
			Session.getCoreManager().getLinkManager().restoreLinks();
		} catch (Exception ex) {
			fireTaskError(ex.getMessage(), ex);
		}
	}

}
