package ru.priretec.backup.task.restore;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;

import ru.priretec.backup.task.backup.ConfigDirBackUpTask;
import ru.priretec.backup.utils.UnZip;

/**
 * Задача восстановления файлов конфигурации системы.
 * По умолчанию каталог назначения совпадает с источником.
 */
public class ConfigDirRestoreTask extends ConfigDirBackUpTask {
	
	/**
	 * При создании задачи устанавливаем назначение по умолчанию равным источнику. 
	 */
	public ConfigDirRestoreTask() {
		super();
		// The destination starts equal to the source, and that value is also stored as
		// defaultDestination.
		setDestination(getSource());
		defaultDestination = getDestination(); 
	}

	/**
	 * Распаковываем архив поверх текущей конфигурации системы.
	 */
	@Override
	protected boolean realExecute(IProgressIndicator pi, File dest) throws Exception {
		// This task counts no deletions, so the deleted count is reset before every run.
		countDeleted = 0;
		// If reservedWordMessage returns true, nothing is unpacked and the run reports failure.
		if (reservedWordMessage(pi.getParentComponent()))
			return false;
		final UnZip unZipTask = new UnZip(getSource(), dest);
		// The saved count is whatever UnZip.execute returns.
		countSaved = unZipTask.execute(pi);
		return true;
	}

	@Override
	protected void refreshFields() {
		// Do Nothing
	}

	@Override
	protected String getSavedDescription() {
		return "    Восстановлено файлов: ";
	}

	@Override
	protected String getNoDataDescription() {
		return "    Нет файлов для восстановления!";
	}

}
