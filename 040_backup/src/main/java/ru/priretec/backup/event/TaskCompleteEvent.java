/*
 * Event that carries a File along with its source and is handed to TaskCompleteListener when a
 * task completes.
 */
package ru.priretec.backup.event;

import java.io.File;
import java.util.EventObject;

public class TaskCompleteEvent extends EventObject {

	private static final long serialVersionUID = -4611368245922357412L;
	
	private File file;

	public TaskCompleteEvent(Object source, File _file) {
		super(source);
		file = _file;
	}

	public File getFile() {
		return file;
	}

}
