/*
 * Restores fiscal journal events from the archive at the source path. An EventsRestoreWorker
 * running over the inherited db does the work, and the number it returns is stored as the saved
 * count. The destination argument is not used.
 */
package ru.priretec.backup.task.restore;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;

import ru.priretec.backup.task.backup.DocEventsHistoryBackUpTask;
import ru.priretec.backup.utils.DocEventsHolder;

/**
 * Задача восстановления Фискального журнала.
 */
public class DocEventsHistoryRestoreTask extends DocEventsHistoryBackUpTask {
	
	private static final String EVENTS_RESTORED = 
		"    Восстановлено событий: ";

	protected boolean realExecute(IProgressIndicator ip, File dest) throws Exception {
		final boolean result;
		// The deleted counter is reset; this run sets only countSaved.
		countDeleted = 0;
		final EventsRestoreWorker<DocEventsHolder> worker = 
			new EventsRestoreWorker<DocEventsHolder>(db, getSource());
		countSaved = worker.execute(ip);
		// Worker failures propagate as exceptions, so this method never returns false.
		result = true;
		return result;
	}

	/**
	 * Ничего не делаем.
	 */
	protected void refreshFields() {
		// Do Nothing
	}
	
	protected String getNoDataDescription() {
		return "    Нет событий для восстановления!";
	}

	protected String getSavedDescription() {
		return EVENTS_RESTORED;
	}

}
