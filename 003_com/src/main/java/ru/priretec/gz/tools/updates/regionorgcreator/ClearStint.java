package ru.priretec.gz.tools.updates.regionorgcreator;

import com.priretec.util.startup.AbstractStint;

import java.io.File;

import ru.priretec.gz.tools.util.Messages;
import ru.priretec.gz.tools.util.io.FileUtil;

/**
 * Очищает директорию 'storage'
 * 
 *
 */
class ClearStint extends AbstractStint {
	private RegionOrgCreatorTask task;
	
	/**
	 * Создает стинт, выполняющий очистку
	 * 
	 * @param task задача, в рамках которой происходит очистка 
	 */
	public ClearStint(RegionOrgCreatorTask task) {
		this.task = task;
	}
	
	@Override
	public void execute() throws Exception {
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.regionorgcreator.ClearStint"), 0); //$NON-NLS-1$
		
		// This must resolve the same property and default as the backup and saver stints.
		// Otherwise a different directory would be cleared.
		File storageDirectory = new File(task.getConfig().getProperty("regionorgcreator.storage.directory", "storage")); //$NON-NLS-1$ //$NON-NLS-2$
		// A missing storage directory is not an error. There is simply nothing to clear.
		if (!storageDirectory.exists()) return;
		
		FileUtil.deleteSubFiles(storageDirectory);
	}
	
	@Override
	public int totalStages() {
		return 1;
	}
}
