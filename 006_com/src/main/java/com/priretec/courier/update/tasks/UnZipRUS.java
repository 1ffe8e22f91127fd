/*
 * Extracts every entry of a ZIP archive, read through ZipInRus, into a target directory, with both
 * paths resolved against the project base directory. execute checks that the archive exists and
 * creates the target directory, then walks the entries in order. Each entry path is checked to
 * stay inside the target before anything is created. Names ending in "/" become directories; other
 * entries are streamed into files unless the file exists and overwriting is off. IOExceptions are
 * wrapped in UpdateException, and the archive is closed in a finally block.
 */
package com.priretec.courier.update.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.StreamPump;
import com.priretec.util.fs.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.priretec.courier.zip.ZipEntryRus;
import ru.priretec.courier.zip.ZipInRus;

/**
 * Извлекает содержимое ZIP-архива в указанный каталог.
 */
public class UnZipRUS extends Task {

    /**
     * Задает файл для извлечения.
     */
    private String src;

    /**
     * Задает каталог, в который будет распакован архив.
     */
    private String dest;

    /**
     * Свойство управляет перезаписью существующих файлов.
     */
    private boolean overwrite = true;

    /**
     * @param _src The src to set.
     */
    public void setSrc(String _src) {
        src = _src;
    }

    /**
     * @param _dest The dest to set.
     */
    public void setDest(String _dest) {
        dest = _dest;
    }

    /**
     * @param _overwrite The overwrite to set.
     */
    public void setOverwrite(boolean _overwrite) {
        // Defaults to true, so existing files are replaced unless this is set to false.
        overwrite = _overwrite;
    }

    /**
     * Executes the task.
     *
     * @exception com.priretec.rupdate.pd.project.UpdateException Если не удается
     * распаковать файлы.
     */
    @Override
    public void execute() throws UpdateException {
        try {
            File zipFile = Path.resolveFile(src, project.getBaseDir());
            if (!zipFile.exists()) {
                throw new UpdateException("Не найден файл с архивом: " + zipFile);
            }
            File extractDir = Path.resolveFile(dest, project.getBaseDir());
            // mkdirs runs only when the directory is missing; a failed creation stops the task
            // before the archive is opened.
            if (!extractDir.exists() && !extractDir.mkdirs()) {
                throw new UpdateException("Не удалось создать целевой каталог: " + extractDir);
            }
            // One pump serves all entries.
            StreamPump streamPump = new StreamPump();
            log("Распаковка: " + zipFile
                    + " в " + extractDir, 2);
            ZipInRus zipInRus = new ZipInRus(zipFile);
            try {
                // Извлечем все файлы из архива
                ZipEntryRus ze;
                while ((ze = zipInRus.getNextEntry()) != null) {
                    String fileName = ze.getName();
                    File f = new File(extractDir, fileName);
                    // Canonical paths collapse "..", so an entry such as "../x" that would land
                    // outside extractDir aborts the whole extraction.
                    if (!isInside(extractDir, f)) {
                        throw new UpdateException("Элемент архива указывает за пределы целевого каталога: " + fileName);
                    }
                    log("Распаковка: " + fileName, 3);
                    {
                        // создадим вышестоящие директории
                        File dir = new File(f.getParent());
                        // The result of mkdirs is ignored, since the parent may already exist.
                        dir.mkdirs();
                    }
                    if (isDirectory(fileName)) {
                        f.mkdirs();
                    } else {
                        if (f.exists() && !overwrite) {
                            log("Файл " + f + " уже существует, пропускаем", 3);
                        } else {
                            try {
                                FileOutputStream fos = new FileOutputStream(f);
                                try {
                                    // zipInRus is positioned at the current entry, so only that
                                    // entry's bytes are copied.
                                    streamPump.pump(zipInRus, fos);
                                } finally {
                                    fos.close();
                                }
                                // Установим время последней модификации
                                f.setLastModified(ze.getTime().getTime());
                            } finally {
                                // In a finally block so the entry is closed even when writing
                                // fails.
                                zipInRus.closeEntry();
                            }
                        }
                    }
                }
            } finally {
                zipInRus.close();
            }
        } catch (IOException ex) {
            throw new UpdateException("Ошибка обращения к файлу: " + ex, ex);
        }
    }

    private boolean isDirectory(String fileName) {
        // Only a forward slash counts: "docs/" is a directory, "docs/a.txt" is not.
        return fileName.endsWith("/");
    }

    private boolean isInside(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator keeps prefix matches whole: with base "/opt/app", "/opt/app2/f" fails
        // while "/opt/app/f" passes.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }
}
