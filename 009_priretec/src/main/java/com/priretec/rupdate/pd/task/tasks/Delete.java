/*
 * Deletes the files and directories that the inherited directory scanner picks under dir. execute
 * requires dir, returns quietly if it does not exist, scans, and registers a fresh backup task
 * with BackupManager. It then deletes files first, each registered for backup before removal, and
 * finally directories, deepest first. The first failed deletion stops the task with
 * UpdateException.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.BackupManager;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.DirLengthComparator;
import com.priretec.util.fs.DirScaner;

import java.io.File;
import java.util.Arrays;

/**
 * Удаляет директорию, каталоги и файлы
 */
public class Delete extends AbstractFileTask {

    /**
     * Created anew on every execute; deleteFiles relies on it, so it cannot run before execute.
     */
    private BackUpTask backUp;

    public void execute() throws UpdateException {

        if (dir == null || dir.length() == 0) {
            throw new UpdateException("Атрибут [dir] должен быть установлен ", location);
        }

        // Existence is tested on dir as given, so a relative path is resolved against the process
        // working directory, not the project base directory.
        if (!new File(dir).exists()) return;

        DirScaner ds = getDirScanner();

        ds.scan();

        backUp = new BackUpTask();
        backUp.setProject(project);
        backUp.setTaskName("DeleteBackUp");
        BackupManager.getInstance().register(backUp);

        // Files go first because File.delete fails on a directory that still has content.
        deleteFiles(ds.getBasedir(), ds.getIncludedFiles());

        deleteDirs(ds.getBasedir(), ds.getIncludedDirectories());
    }

    protected void deleteFiles(File baseDir, String[] files)
            throws UpdateException {

        if (files == null || files.length == 0) return;

        for (int i = 0; i < files.length; i++) {

            File file = new File(baseDir, files[i]);

            // Registered before deletion so the backup can capture the file while it still exists.
            backUp.registerFile(file);

            this.log(file.getAbsolutePath(), 3);

            // The first failure aborts; files already deleted stay deleted.
            if (!file.delete()) {
                throw new UpdateException("Ошибка: файл '" + file + "' не удален!");
            }
        }
    }

    protected void deleteDirs(File baseDir, String[] dirs)
            throws UpdateException {

        if (dirs == null || dirs.length == 0) return;

        // вложенные каталоги удаляются раньше родительских
        Arrays.sort(dirs, new DirLengthComparator(DirLengthComparator.DESCENDING));

        for (int i = 0; i < dirs.length; i++) {

            File dirToDelete = new File(baseDir, dirs[i]);

            this.log(dirToDelete.getAbsolutePath(), 3);

            // A directory that still has content, such as files not picked by the scanner, makes
            // delete fail and ends the task.
            if (!dirToDelete.delete()) {
                throw new UpdateException("Ошибка: каталог '" + dirToDelete + "' не удален!");
            }
        }
    }
}
