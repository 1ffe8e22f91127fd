/*
 * Extracts a ZIP archive into a destination directory, with both paths resolved against the
 * project base directory. Before extracting, it registers a BackUpTask with the BackupManager, and
 * it registers each target file with that task just before writing it. Every entry's canonical
 * path must stay inside the destination. Directory entries become directories, and file entries
 * are copied and stamped with a time derived from the entry time. A file entry is skipped when the
 * file already exists and overwrite is false.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.BackupManager;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.StreamPump;
import com.priretec.util.calendar.CalendarTools;
import com.priretec.util.fs.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZip extends Task {

    private String src;
    private String dest;
    /**
     * Defaults to true, so existing files are replaced unless configured otherwise.
     */
    private boolean overwrite = true;

    public void setSrc(String src) {
        this.src = src;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    @Override
    public void execute() throws UpdateException {
        try {
            // проверка существования файла с архивом
            File zipFile = Path.resolveFile(src, project.getBaseDir());
            if (!zipFile.exists()) {
                throw new UpdateException("Не найден файл с архивом: "
                        + zipFile);
            }
            // целевой каталог
            File extractDir = Path.resolveFile(dest, project.getBaseDir());
            if (!extractDir.exists() && !extractDir.mkdirs()) {
                throw new UpdateException("Не удалось создать"
                        + " целевой каталог: " + extractDir);
            }
            // In canonical form, the containment check below compares resolved paths, with ".."
            // segments and symbolic links already applied.
            String extractPath = extractDir.getCanonicalPath();
            // подключаем резервирование изменений
            BackUpTask backUp = new BackUpTask();
            backUp.setProject(project);
            backUp.setTaskName("UnzipBackUp");
            BackupManager.getInstance().register(backUp);
            // разархивируем
            ZipFile zip = new ZipFile(zipFile);
            try {
                Enumeration<? extends ZipEntry> enumeration = zip.entries();
                while (enumeration.hasMoreElements()) {
                    ZipEntry ze = enumeration.nextElement();
                    File file = new File(extractDir, ze.getName());
                    // элемент архива не должен выходить за целевой каталог
                    String filePath = file.getCanonicalPath();
                    // The added separator keeps a sibling such as /data/app2 from passing for
                    // /data/app. An entry named "../x" resolves to /data/x and is rejected, which
                    // stops the remaining entries while the files already written stay.
                    if (!filePath.equals(extractPath)
                            && !filePath.startsWith(extractPath + File.separator)) {
                        throw new UpdateException("Ошибка: недопустимое имя элемента архива '"
                                + ze.getName() + "'!");
                    }
                    if (ze.isDirectory()) {
                        if (!file.exists()) {
                            if (!file.mkdirs()) {
                                throw new UpdateException("Ошибка: каталог '"
                                        + file + "' не создан!");
                            }
                        }
                    } else {
                        // Skipped files are not registered with the backup task.
                        if (file.exists() && !overwrite) {
                            log("Файл <" + file
                                    + "> уже существует, пропускаем",
                                    3);
                        } else {
                            // Parents are created here because an archive may list a file before
                            // its directory entry, or without one.
                            if (!file.getParentFile().exists()
                                    && !file.getParentFile().mkdirs()) {
                                throw new UpdateException("Ошибка: каталог '"
                                        + file.getParentFile()
                                        + "' не создан!");
                            }
                            // резервируем
                            backUp.registerFile(file);
                            // The file was registered above before FileOutputStream truncates it.
                            InputStream is = zip.getInputStream(ze);
                            try {
                                // The inner finally closes the output even if the copy fails, and
                                // the outer one closes the entry stream even if the output cannot
                                // be opened.
                                FileOutputStream fos = new FileOutputStream(file);
                                try {
                                    StreamPump.pumpStreams(is, fos);
                                } finally {
                                    fos.close();
                                }
                            } finally {
                                is.close();
                            }
                            // Failing to set the time aborts extraction after the file content is
                            // already written.
                            if (!file.setLastModified(CalendarTools
                                    .getFileLocalDate(ze.getTime()).getTime())) {
                                throw new UpdateException("Ошибка: не удалось "
                                        + "установить время файлу '"
                                        + file + "'!");
                            }
                            log(file.getAbsolutePath(), 3);
                        }
                    }
                }
            } finally {
                zip.close();
            }
        } catch (IOException ex) {
            // I/O failures are wrapped here, including the ZipException that ZipFile throws for a
            // malformed archive.
            throw new UpdateException("Ошибка обращения к файлу: " + ex, ex);
        }
    }
}
