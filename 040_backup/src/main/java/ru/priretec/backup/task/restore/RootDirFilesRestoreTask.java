package ru.priretec.backup.task.restore;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;

import ru.priretec.backup.task.backup.RootDirFilesBackUpTask;
import ru.priretec.backup.utils.UnZip;

/**
 * Класс для восстановления корневых файлов
 */
public class RootDirFilesRestoreTask extends RootDirFilesBackUpTask {

    public RootDirFilesRestoreTask() {
        setDestination(this.getSource());
        defaultDestination = this.getDestination();
    }

    /**
     * восстановление данных корневого каталога
     * @param pi раздача событий обработки
     */
    protected boolean realExecute(IProgressIndicator pi, File dest) throws Exception {
        countDeleted = 0;
        // проверить зарезервированные имена
        if (reservedWordMessage(pi.getParentComponent())) {
            return false;
        }
        // запустить разархивирование
        UnZip unZipTask = new UnZip(getSource(), dest);
        countSaved = unZipTask.execute(pi);
        // и вернуть признак успешного завершения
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

}
