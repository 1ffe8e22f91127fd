/*
 * Deletes everything under the configured storage directory and leaves the directory itself; a
 * missing directory is skipped.
 */
package ru.priretec.gz.tools.updates.routingorgcreator;

import com.priretec.util.startup.AbstractStint;

import java.io.File;

import ru.priretec.gz.tools.util.Messages;
import ru.priretec.gz.tools.util.io.FileUtil;

class ClearStint extends AbstractStint
{
	private RoutingTask task;

	public ClearStint(RoutingTask task)
	{
		this.task = task;
	}

	@Override
	public void execute() throws Exception
	{
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.routingorgcreator.ClearStint"), 0);

		// Uses the same property and default as the backup step, so both act on the same
		// directory.
		File storageDirectory = new File(task.getConfig().getProperty("routingorgcreator.storage.directory", "storage"));
		if(!storageDirectory.exists())
			return;

		FileUtil.deleteSubFiles(storageDirectory);
	}

	@Override
	public int totalStages()
	{
		return 1;
	}
}
