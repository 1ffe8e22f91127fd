/*
 * Copies everything in the configured storage directory into a new timestamp-named folder under
 * the backup directory. The task runs it before ClearStint, so the previous content can be
 * recovered. It reports a single stage.
 */
package ru.priretec.gz.tools.updates.regionorgcreator;

import com.priretec.util.startup.AbstractStint;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.priretec.gz.tools.util.Messages;
import ru.priretec.gz.tools.util.io.FileUtil;

/**
 * Делает резервную копию директории 'storage'
 * 
 *
 */
class BackupStint extends AbstractStint {
	private RegionOrgCreatorTask task;
	
	/**
	 * Создает стинт, выполняющий backup
	 * 
	 * @param task задача, в рамках которой происходит backup 
	 */
	public BackupStint(RegionOrgCreatorTask task) {
		this.task = task;
	}
	
	@Override
	public void execute() throws Exception {
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.regionorgcreator.BackupStint"), 0); //$NON-NLS-1$
		
		File storageDirectory = new File(task.getConfig().getProperty("regionorgcreator.storage.directory", "storage")); //$NON-NLS-1$ //$NON-NLS-2$
		// With no storage directory there is nothing to back up, and the stint ends without
		// creating any backup folder.
		if (!storageDirectory.exists()) return;
		
		File backupDirectory = new File(task.getConfig().getProperty("regionorgcreator.backup.directory", "backup")); //$NON-NLS-1$ //$NON-NLS-2$
		SimpleDateFormat format = new SimpleDateFormat(task.getConfig().getProperty("regionorgcreator.backup.directory.format", "yyyy.dd.MM_HH.mm.ss")); //$NON-NLS-1$ //$NON-NLS-2$
		// The folder name is the current time in the configured pattern, so two runs within the
		// same second produce the same name.
		File dir = new File(backupDirectory, format.format(new Date()));
		
		// An existing folder is never reused, so an earlier backup is not overwritten or mixed
		// with new files.
		if (dir.exists()) {
			throw new IOException(Messages.getMessage("ru.priretec.gz.tools.updates.regionorgcreator.RegionOrgCreatorBackupStint.error", dir.getAbsolutePath())); //$NON-NLS-1$
		}
		
		FileUtil.copySubFiles(storageDirectory, dir);
	}
	
	@Override
	public int totalStages() {
		// Matches the single nextStage call in execute.
		return 1;
	}
}
