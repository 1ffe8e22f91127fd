package ru.priretec.backup.task.backup;

import java.io.File;

import ru.priretec.backup.task.AbstractFileTask;

/**
 * Класс фоновой задачи для сохранения всех файлов программы.
 */
public class FullSystemBackUpTask extends AbstractFileTask {

	/** Default constructor*/
	public FullSystemBackUpTask() {
		// The source is the working directory, resolved to an absolute path when the task is
		// constructed.
		super("FullSystem");
		setSource(new File(System.getProperty("user.dir")).getAbsolutePath());
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Все файлы программы";
	}
}
