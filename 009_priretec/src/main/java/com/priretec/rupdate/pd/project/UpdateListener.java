/*
 * Callbacks for the start and end of an update, of each target and of each task, and for logged
 * messages.
 */
package com.priretec.rupdate.pd.project;

import java.util.EventListener;

public interface UpdateListener extends EventListener {

	void updateStarted(UpdateEvent event);

	void updateFinished(UpdateEvent event);

	void targetStarted(UpdateEvent event);

	void targetFinished(UpdateEvent event);

	void taskStarted(UpdateEvent event);

	void taskFinished(UpdateEvent event);

	void messageLogged(UpdateEvent event);
}
