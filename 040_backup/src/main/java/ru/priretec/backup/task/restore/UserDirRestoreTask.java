package ru.priretec.backup.task.restore;

import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.StreamPump;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ru.priretec.backup.task.backup.UserDirBackUpTask;
import ru.priretec.backup.utils.UnZip;

/**
 * Класс задачи восстановления файлов
 */
public class UserDirRestoreTask extends UserDirBackUpTask {

    /**
     * кэш описаний
     */
    private static Map loadedDescriptions = new HashMap();

    public UserDirRestoreTask() {
        super("");
    }

    /**
     * реальное восстановление файлов
     * @param pi раздача событий обработки процесса
     * @param dest каталог распаковки
     */
    protected boolean realExecute(IProgressIndicator pi,File dest) throws Exception {
        countDeleted = 0;
        UnZip unZipTask = new UnZip(getSource(), dest, false);
        countSaved = unZipTask.execute(pi);
        return true;
    }
    /**
     * получить имя для вывода на экран
     */
    public String toString() {
        return "Файлы пользователя";
    }

    /**
     * переназначение источника
     * @param _source источник задачи
     */
    public void setSource(String _source) {
        super.setSource(_source);
        try {
            // каталог назначения берём из описания, сохранённого в файле архива
            setDestination(getDesc(_source));
        } catch (Exception ex) {
            setDestination("");
        }
    }

    /**
     * перегруженный метод присвоения свойства - каталог назначения
     * @param _destination каталог назначения для восстановленных файлов
     */
    public void setDestination(String _destination) {
        String dest = getDestination();
        if ((dest == null) || (dest.length() == 0)) {
            super.setDestination(_destination);
        } else if ((_destination == null) || dest.equals(_destination)) {
            return;
        } else {
            loadedDescriptions.put(getSource(), _destination);
            super.setDestination(_destination);
        }
    }

    /**
     * получить описание файла
     * @param fileName имя файла, для которого требуется описание
     * @return описание файла (из записи Description.txt в корне архива)
     */
    private String getDesc(String fileName) throws Exception {
        String desc = (String) loadedDescriptions.get(fileName);
        if (desc != null) {
            return desc;
        }
        // читаем описание
        ZipFile zip = new ZipFile(fileName);
        try {
            ZipEntry ze = zip.getEntry("Description.txt");
            InputStream is = zip.getInputStream(ze);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                StreamPump.pumpStreams(is, baos);
                try {
                    desc = baos.toString();
                    // и запихиваем его в кэш
                    loadedDescriptions.put(fileName, desc);
                    return desc;
                } finally {
                    baos.close();
                }
            } finally {
                is.close();
            }
        } finally {
            zip.close();
        }
    }

    /**
     * обновить поля задачи
     */
    protected void refresh() {
    }

    /**
     * описание для "сохранено"
     */
    protected String getSavedDescription() {
        return "    Восстановлено файлов: ";
    }

    protected String getNoDataDescription() {
        return "    Нет файлов для восстановления!";
    }

}
