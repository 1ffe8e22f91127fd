/*
 * Empties the configured storage directory (default "storage") through FileUtil.deleteSubFiles,
 * and does nothing when that directory does not exist.
 */
package ru.priretec.gz.tools.updates.regioncertexport;

import com.priretec.util.startup.AbstractStint;

import java.io.File;

import ru.priretec.gz.tools.util.Messages;
import ru.priretec.gz.tools.util.io.FileUtil;

class ClearStint extends AbstractStint {

	private RegionCertExportTask task;

	public ClearStint(RegionCertExportTask task) {
		this.task = task;
	}

	@Override
	public void execute() throws Exception {
		// The message key comes from the routingorgcreator namespace, not regioncertexport.
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.routingorgcreator.ClearStint"), 0);

		File storageDirectory = new File(task.getConfig().getProperty("regioncertexport.storage.directory", "storage"));
		if(!storageDirectory.exists()) {
			return;
		}
		FileUtil.deleteSubFiles(storageDirectory);
	}

	@Override
	public int totalStages() {
		return 1;
	}
}
