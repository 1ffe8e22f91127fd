/*
 * Builds the default lists of restore tasks and of backup tasks, ten of each in a fixed order.
 * Each call returns a new list. The restore lists always hold the same static task objects, while
 * the backup lists get newly constructed tasks on every call.
 */
package ru.priretec.backup;

import java.util.ArrayList;
import java.util.List;

import ru.priretec.backup.task.backup.ArchivePeriodUpdateTask;
import ru.priretec.backup.task.backup.ConfigDirBackUpTask;
import ru.priretec.backup.task.backup.DictionaryBackUpTask;
import ru.priretec.backup.task.backup.DocEventsHistoryBackUpTask;
import ru.priretec.backup.task.backup.DocumentsBackUpTask;
import ru.priretec.backup.task.backup.FormDirBackUpTask;
import ru.priretec.backup.task.backup.FullSystemBackUpTask;
import ru.priretec.backup.task.backup.LegalArchiveBackUpTask;
import ru.priretec.backup.task.backup.RootDirFilesBackUpTask;
import ru.priretec.backup.task.backup.SystemEventsBackUpTask;
import ru.priretec.backup.task.restore.ConfigDirRestoreTask;
import ru.priretec.backup.task.restore.DictionaryRestoreTask;
import ru.priretec.backup.task.restore.DocEventsHistoryRestoreTask;
import ru.priretec.backup.task.restore.DocumentsRestoreTask;
import ru.priretec.backup.task.restore.FormDirRestoreTask;
import ru.priretec.backup.task.restore.FullSystemRestoreTask;
import ru.priretec.backup.task.restore.LegalArchiveRestoreTask;
import ru.priretec.backup.task.restore.RootDirFilesRestoreTask;
import ru.priretec.backup.task.restore.SystemEventsRestoreTask;
import ru.priretec.backup.task.restore.UserDirRestoreTask;

public class TaskManager {
	/**
	 * Created once when the class loads. Every restore list returned below holds these same
	 * instances, so any setting changed on a task through one list is seen by every other caller.
	 */
	private static final FullSystemRestoreTask fullSystemRestoreTask = new FullSystemRestoreTask();
	private static final RootDirFilesRestoreTask rootDirFilesRestoreTask =  new RootDirFilesRestoreTask();
	private static final ConfigDirRestoreTask configDirRestoreTask = new ConfigDirRestoreTask();
	private static final FormDirRestoreTask formDirRestoreTask = new FormDirRestoreTask();
	private static final LegalArchiveRestoreTask legalArchiveRestoreTask = new LegalArchiveRestoreTask();
	private static final DocumentsRestoreTask documentsRestoreTask = new DocumentsRestoreTask();
	private static final DocEventsHistoryRestoreTask eventsHistoryRestoreTask = new DocEventsHistoryRestoreTask();
	private static final SystemEventsRestoreTask systemEventsRestoreTask = new SystemEventsRestoreTask();
	private static final DictionaryRestoreTask dictionaryRestoreTask = new DictionaryRestoreTask();
	private static final UserDirRestoreTask userDirRestoreTask = new UserDirRestoreTask();

	/**
	 * Returns a raw List in the order full system, root dir files, config dir, form dir, legal
	 * archive, documents, document events history, system events, dictionary and user dir. Callers
	 * receive shared tasks, so they should not expect their own independent copies.
	 */
	public static List getDefaultRestoreTaskList() {
		List defaultTaskList = new ArrayList();
		defaultTaskList.add(fullSystemRestoreTask);
		defaultTaskList.add(rootDirFilesRestoreTask);
		defaultTaskList.add(configDirRestoreTask);
		defaultTaskList.add(formDirRestoreTask);
		defaultTaskList.add(legalArchiveRestoreTask);
		defaultTaskList.add(documentsRestoreTask);
		defaultTaskList.add(eventsHistoryRestoreTask);
		defaultTaskList.add(systemEventsRestoreTask);
		defaultTaskList.add(dictionaryRestoreTask);
		defaultTaskList.add(userDirRestoreTask);

		return defaultTaskList;
	}

	/**
	 * Each call builds ten new task objects, so a caller may configure them freely without
	 * affecting other lists.
	 */
	public static List getDefaultBackUpTaskList() {
		List defaultTaskList = new ArrayList();
		defaultTaskList.add(new FullSystemBackUpTask());
		defaultTaskList.add(new RootDirFilesBackUpTask());
		defaultTaskList.add(new ConfigDirBackUpTask());
		defaultTaskList.add(new FormDirBackUpTask());
		defaultTaskList.add(new LegalArchiveBackUpTask());
		defaultTaskList.add(new DocumentsBackUpTask());
		// Only the backup list has this period update step, placed between the documents task and
		// the events history task; the restore list has no matching entry.
		defaultTaskList.add(new ArchivePeriodUpdateTask());
		defaultTaskList.add(new DocEventsHistoryBackUpTask());
		defaultTaskList.add(new SystemEventsBackUpTask());
		defaultTaskList.add(new DictionaryBackUpTask());
		return defaultTaskList;
	}
}
