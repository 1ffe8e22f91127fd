/*
 * Callback interface that receives a TaskCompleteEvent when a task completes.
 */
package ru.priretec.backup.event;

import java.util.EventListener;

public interface TaskCompleteListener  extends EventListener {
	
	public void taskComplete(TaskCompleteEvent event);

}
