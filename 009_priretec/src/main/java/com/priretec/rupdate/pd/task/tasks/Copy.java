/*
 * Copies files from a source directory to a destination directory: either one named file, or a set
 * picked by the inherited directory scanner. execute resolves property references in src and dest,
 * resolves both against the project base directory, creates the destination if it is missing, and
 * rejects identical directories. In group mode it stores the scanned directory and file lists,
 * creates directories shortest first, then copies each file. copyFile skips existing targets
 * unless overwrite is set, and registers each target with one lazily created backup task before
 * writing to it.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.BackupManager;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.DirLengthComparator;
import com.priretec.util.CFile;
import com.priretec.util.fs.DirScaner;
import com.priretec.util.fs.Path;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Копирует директорию с каталогами и файлами
 */
public class Copy extends AbstractFileTask {

    /**
     * Source path as configured; setSrc also hands it to the inherited scanner directory.
     */
    protected String src;

    private String dest;

    /**
     * When set, execute copies only this path, relative to src and dest, and skips scanning.
     */
    protected String filename;

    /**
     * With the default false, existing destination files are left alone.
     */
    private boolean overwrite = false;

    /**
     * Каталоги, полученные в результате сканирования
     */
    protected String[] includedDirectories;

    /**
     * Файлы, полученные в результате сканирования
     */
    protected String[] includedFiles;

    /**
     * Исходный каталог
     */
    private File srcDir;

    /**
     * Created on the first getBackupTask call and reused, so all files copied in one run share one
     * backup registered once with BackupManager.
     */
    private BackUpTask backUp;

    /**
     * Исходный каталог в котором ищутся файлы
     */
    public void setSrc(String _src) {
        src = _src;
        // The scanner directory gets the unresolved value given here; execute resolves properties
        // in src but does not pass the result back to setDir.
        super.setDir(src);
    }

    /**
     * Путь, куда должны быть скопировны файлы
     */
    public void setDest(String _dest) {
        dest = _dest;
    }

    /**
     * Путь, в который предполагается скопировать файлы
     */
    public String getDest() {
        return dest;
    }

    /**
     * Задает имя файла относительно каталога "src"
     */
    public void setFilename(String _filename) {
        filename = _filename;
    }

    /**
     * Перезаписывать файл, если он существует
     */
    public void setOverwrite(boolean _overwrite) {
        this.overwrite = _overwrite;
    }

    /**
     * Надо ли перезаписывать файл, если он существует
     */
    public boolean getOverwrite() {
        return overwrite;
    }

    /**
     * Выполнение
     */
    public void execute() throws UpdateException {
        if (src == null) {
            throw new UpdateException("Атрибут \"src\" должен быть установлен и содержать " +
                    "имя исходного каталога для копирования", location);
        }

        // Property references are resolved only after the null check and before path resolution.
        src = project.resolveProperty(src);

        if (dest == null) {
            throw new UpdateException("Атрибут \"dest\" должен быть установлен и содержать " +
                    "имя целевого каталога для копирования", location);
        }

        dest = project.resolveProperty(dest);

        // A relative dest is taken from the project base directory.
        File destDir = Path.resolveFile(dest, project.getBaseDir());

        // The destination is created before the same-directory test below.
        checkExisting(destDir);

        srcDir = Path.resolveFile(src, project.getBaseDir());

        log("Исходный каталог - " + srcDir);
        log("Каталог назначения - " + destDir);

        // Paths are compared with File.equals, which compares the resolved path names rather than
        // checking whether they are the same directory on disk.
        if (srcDir.equals(destDir)) {
            throw new UpdateException("Ошибка: исходный каталог и каталог назначения " +
                    "совпадают: " + src + " = " + dest);
        }

        if (filename != null) {

            log("Выполняем копирование одного файла...");

            File srcFile = Path.resolveFile(filename, srcDir);
            File destFile = Path.resolveFile(filename, destDir);

            copyFile(srcFile, destFile);

            // Single-file mode ends here, so the scanner is never run.
            return;
        }

        log("Выполняем групповое копирование...");

        DirScaner ds = getDirScanner();

        ds.scan();

        // Stored in fields so subclasses can read them through the getters.
        setIncludedDirectories(ds.getIncludedDirectories());

        setIncludedFiles(ds.getIncludedFiles());

        // Directories are created before files so every target file has its parent.
        createDirs(includedDirectories, destDir);

        copyFiles(includedFiles, srcDir, destDir);
    }

    protected BackUpTask getBackupTask() {
        if (backUp == null) {
            backUp = new BackUpTask();
            backUp.setProject(project);
            backUp.setTaskName("CopyBackUp");
            BackupManager.getInstance().register(backUp);
        }
        return backUp;
    }

    protected void checkExisting(File dirToCheck) {
        if (!dirToCheck.exists()) {
            dirToCheck.mkdirs();
        }
    }

    protected String[] getIncludedDirectories() {
        return includedDirectories;
    }

    public void setIncludedDirectories(String[] includedDirectories) {
        this.includedDirectories = includedDirectories;
    }

    public void setIncludedFiles(String[] includedFiles) {
        this.includedFiles = includedFiles;
    }

    protected String[] getIncludedFiles() {
        return includedFiles;
    }

    protected File getSrcDir() {
        return srcDir;
    }

    /**
     * Копирует файл srcFile в destFile
     */
    protected void copyFile(File srcFile, File destFile) throws UpdateException {
        // перезаписываем если нам это разрешено
        try {

            // The overwrite test comes before the source test, so an existing target is kept
            // silently even when the source is missing.
            if (destFile.exists() && !getOverwrite()) {
                return;
            }

            // A missing source is logged at level 1 and skipped, not treated as an error.
            if (!srcFile.exists()) {
                log("Не существует исходный файл для копирования: "
                        + srcFile.getAbsolutePath(), 1);
                return;
            }

            log(srcFile + " --> " + destFile, 3);

            // сохраняем файл в бэкапе лишь в том случае,
            // если его надо перезаписать
            getBackupTask().registerFile(destFile);

            CFile.copyFile(srcFile, destFile);

        } catch (IOException ex) {
            // Any IOException from backup registration or copying ends the task.
            throw new UpdateException("Произошла ошибка при копировании файла: "
                    + ex.toString(), ex);
        }

    }

    /**
     * Создает каталоги
     */
    protected void createDirs(String[] dirs, File destDir) throws UpdateException {
        if (dirs == null || dirs.length == 0)
            return;

        // Sorted in place with the ascending comparator, which also reorders includedDirectories
        // because execute passes that field.
        Arrays.sort(dirs, new DirLengthComparator(DirLengthComparator.ASCENDING));

        for (int i = 0; i < dirs.length; i++) {

            File dirToCreate = new File(destDir, dirs[i]);

            log("Создание каталога: " + dirToCreate.getAbsolutePath(), 3);

            // Directories that already exist are accepted; mkdirs also creates any missing
            // parents.
            if (!dirToCreate.exists() && !dirToCreate.mkdirs()) {

                throw new UpdateException("Ошибка при создании каталога: "
                        + dirToCreate.getAbsolutePath());
            }
        }
    }

    protected void copyFiles(String[] files, File srcDirFile, File destDir)
            throws UpdateException {
        if (files == null || files.length == 0) {
            return;
        }

        // Tests the srcDir field, not the srcDirFile parameter, so a call made before execute sets
        // srcDir copies nothing.
        if (srcDir == null || destDir == null) {
            return;
        }

        // Сами файлы
        for (int i = 0; i < files.length; i++) {

            // исходный файл
            File srcFile = new File(srcDirFile, files[i]);

            // файл назначения
            File destFile = new File(destDir, files[i]);

            // Each relative path is joined to both the source and destination directories.
            copyFile(srcFile, destFile);
        }
    }
}
