/*
 * Unzips a full-system archive from the source path into the destination directory, after
 * reservedWordMessage has had the chance to stop the run.
 */
package ru.priretec.backup.task.restore;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;

import ru.priretec.backup.task.backup.FullSystemBackUpTask;
import ru.priretec.backup.utils.UnZip;

public class FullSystemRestoreTask extends FullSystemBackUpTask {
    
    public FullSystemRestoreTask () {
        // The destination starts as getSource() and is also kept as defaultDestination.
        setDestination(getSource());
        defaultDestination = getDestination(); 
    }
    
    protected boolean realExecute(IProgressIndicator pi, File dest) throws Exception {
        countDeleted = 0;

        // A true result from reservedWordMessage stops the restore before anything is unzipped and
        // returns false.
        if(reservedWordMessage(pi.getParentComponent())) {
            return false;
        }

        UnZip unZipTask = new UnZip(getSource(), dest);
        // countSaved is the number UnZip.execute returns.
        countSaved = unZipTask.execute(pi);
        
        return true;
        
    }
    
    protected void refreshFields(){}
    
	protected String getSavedDescription() {
		return 	"    Восстановлено файлов: ";
	}
	
	protected String getNoDataDescription() {
		return 	"    Нет файлов для восстановления!";
	}
    
}
