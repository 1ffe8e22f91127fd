/*
 * Copies the contents of the configured storage directory into a new backup subdirectory named
 * from the current time by a configurable date pattern. Nothing is done when the storage directory
 * does not exist.
 */
package ru.priretec.gz.tools.updates.routingorgcreator;

import com.priretec.util.startup.AbstractStint;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.priretec.gz.tools.util.Messages;
import ru.priretec.gz.tools.util.io.FileUtil;

class BackupStint extends AbstractStint
{
	private RoutingTask task;

	public BackupStint(RoutingTask task)
	{
		this.task = task;
	}

	@Override
	public void execute() throws Exception
	{
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.routingorgcreator.BackupStint"), 0);

		File storageDirectory = new File(task.getConfig().getProperty("routingorgcreator.storage.directory", "storage"));
		if(!storageDirectory.exists())
			return;

		File backupDirectory = new File(task.getConfig().getProperty("routingorgcreator.backup.directory", "backup"));
		// The default pattern orders the fields as year, day, month, then hour, minute, second, so
		// two runs within the same second produce the same name.
		SimpleDateFormat format = new SimpleDateFormat(task.getConfig().getProperty("routingorgcreator.backup.directory.format", "yyyy.dd.MM_HH.mm.ss"));

		File dir = new File(backupDirectory, format.format(new Date()));
		// An existing target stops the step with an IOException rather than merging into an
		// earlier backup.
		if(dir.exists())
			throw new IOException(Messages.getMessage("ru.priretec.gz.tools.updates.routingorgcreator.BackupStint.error", dir.getAbsolutePath()));

		FileUtil.copySubFiles(storageDirectory, dir);
	}

	@Override
	public int totalStages()
	{
		return 1;
	}
}
