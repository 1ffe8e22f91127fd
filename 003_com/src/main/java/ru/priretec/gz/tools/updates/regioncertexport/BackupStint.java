/*
 * Copies the contents of the storage directory (default "storage") into a new subdirectory of the
 * backup directory (default "backup"), named after the current time in a configurable date
 * pattern. When the storage directory is absent nothing is backed up.
 */
package ru.priretec.gz.tools.updates.regioncertexport;

import com.priretec.util.startup.AbstractStint;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.priretec.gz.tools.util.Messages;
import ru.priretec.gz.tools.util.io.FileUtil;

class BackupStint extends AbstractStint {

	private RegionCertExportTask task;

	public BackupStint(RegionCertExportTask task) {
		this.task = task;
	}

	@Override
	public void execute() throws Exception {
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.regioncertexport.BackupStint"), 0);

		File storageDirectory = new File(task.getConfig().getProperty("regioncertexport.storage.directory", "storage"));
		if(!storageDirectory.exists()) {
			return;
		}

		File backupDirectory = new File(task.getConfig().getProperty("regioncertexport.backup.directory", "backup"));

		// In the default pattern the day comes before the month; two runs within the same second
		// produce the same directory name.
		SimpleDateFormat format = new SimpleDateFormat(task.getConfig().getProperty("regioncertexport.backup.directory.format", "yyyy.dd.MM_HH.mm.ss"));
		File dir = new File(backupDirectory, format.format(new Date()));

		// An existing backup directory is never written into; the stage fails with an IOException
		// naming its path instead.
		if(dir.exists()) {
			throw new IOException(Messages.getMessage("ru.priretec.gz.tools.updates.regioncertexport.BackupStint.error", dir.getAbsolutePath()));
		}

		FileUtil.copySubFiles(storageDirectory, dir);
	}

	@Override
	public int totalStages() {
		return 1;
	}
}
