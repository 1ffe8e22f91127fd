/*
 * Restores the legal archive by running the backup task in reverse. The constructor takes the
 * parent's destination directory, where the backup task writes, as the source. It takes the
 * configured archive directory as the destination. realExecute unzips that source into the
 * directory it is given and stores the number of extracted files in countSaved.
 */
package ru.priretec.backup.task.restore;

import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;

import java.io.File;

import ru.priretec.backup.task.backup.LegalArchiveBackUpTask;
import ru.priretec.backup.utils.UnZip;

/**
 * класс для восстановления файлов с Юридического архива
 */
public class LegalArchiveRestoreTask extends LegalArchiveBackUpTask {

    public LegalArchiveRestoreTask() {
        // каталог юридического архива становится каталогом назначения
        String dirName   = ConfigProp.getDefaultConfig().getProperty("ArchiveDir", "Archive");
        // A relative name is resolved against user.dir by getArchiveDir; for example, the default
        // "Archive" with user.dir /opt/app gives /opt/app/Archive.
        File destination = getArchiveDir(dirName);
        // источник - архив, созданный задачей резервного копирования
        setSource(getDestinationDir());
        setDestination(destination.getAbsolutePath());
    }

    /**
     * восстановление архивированных файлов
     * @param ip раздача событий обработки
     * @param dest каталог распаковки восстановленных данных
     */
    protected boolean realExecute(IProgressIndicator ip, File dest) throws Exception  {
        // Both counters are reset before the check, so a failed run reports zero rather than the
        // counts from an earlier run.
        countSaved   = 0;
        countDeleted = 0;
        // If the source is unset or the file does not exist, nothing is unzipped and the method
        // returns false with both counters at zero.
        if ((getSource() != null) && (new File(getSource()).exists())) {
            UnZip unzipTask = new UnZip(getSource(), dest);
            countSaved = unzipTask.execute(ip);
        } else {
            return false;
        }
        return true;
    }

    protected void refreshFields() {
    }

    protected String getSavedDescription() {
        return "    Восстановлено файлов: ";
    }

    protected String getNoDataDescription() {
        return "    Нет файлов для восстановления!";
    }

    private File getArchiveDir(String dirName) {
        File _result = new File(dirName);
        // An absolute name is returned unchanged; only relative names get user.dir prepended.
        if (! _result.isAbsolute()) {
            _result = new File(System.getProperty("user.dir"), dirName);
        }
        return _result;
    }

}
