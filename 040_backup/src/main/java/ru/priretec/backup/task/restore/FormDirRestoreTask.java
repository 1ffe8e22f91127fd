/*
 * Restores files by unzipping the source archive into the destination directory and reporting the
 * file count that UnZip returns.
 */
package ru.priretec.backup.task.restore;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;

import ru.priretec.backup.task.backup.FormDirBackUpTask;
import ru.priretec.backup.utils.UnZip;

public class FormDirRestoreTask extends FormDirBackUpTask {
	
	public FormDirRestoreTask() {
		// The destination starts as whatever getSource() returns when the object is built.
		setDestination(getSource());
	}

	@Override
	protected boolean realExecute(IProgressIndicator pi, File dest) throws Exception{
		countDeleted = 0;
		UnZip unZipTask = new UnZip(getSource(), dest);
        // Always returns true; countDeleted is 0 because nothing is deleted.
        countSaved = unZipTask.execute(pi);
		return true;
	}
	
	protected void refreshFields(){
		
	}
    
	@Override
	protected String getSavedDescription() {
		return 	"    Восстановлено файлов: ";
	}	
	
	@Override
	protected String getNoDataDescription() {
		return 	"    Нет файлов для восстановления!";
	}
}
