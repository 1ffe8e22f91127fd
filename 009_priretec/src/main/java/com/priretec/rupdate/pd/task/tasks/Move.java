/*
 * Moves files by reusing the copy task, deleting each source file right after it is copied. When
 * deltree is on, which is the default, the included directories and then the source directory
 * itself are removed afterwards. Any failed deletion stops the task with UpdateException.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.DirLengthComparator;

import java.io.File;
import java.util.Arrays;

public class Move extends Copy {

    private boolean deltree = true;

    public void setDeltree(boolean _deltree) {
	this.deltree = _deltree;        
    }

    public boolean getDeltree() {
        return this.deltree;
    }

    @Override
    public void execute() throws UpdateException {
        // All files are copied and deleted through copyFile before any directory is removed,
        // because File.delete only removes empty directories.
        super.execute();
        if (this.deltree) {
            String[] dirs = this.getIncludedDirectories();
            this.deleteDirs(dirs, this.getSrcDir());
            if (!this.getSrcDir().delete()) {
                throw new UpdateException("Не удалось удалить каталог: " + this.getSrcDir());
            }
        }
    }

    @Override
    protected void copyFile(File srcFile, File destFile) throws UpdateException {	
	// The source is deleted only after the copy returns without an exception.
	super.copyFile(srcFile, destFile);
        if (!srcFile.delete()) {
            throw new UpdateException("Не удалось удалить файл: " + srcFile);
        }
    }


    private void deleteDirs(String[] dirs, File baseDir) throws UpdateException {
        if (dirs != null && dirs.length != 0) {
            //Сортируем по длине имени каталога
            Arrays.sort(dirs, new DirLengthComparator(DirLengthComparator.DESCENDING));
            // Longest names come first, because a subdirectory's relative path is longer than its
            // parent's. For example, "a/b" is deleted before "a", so each directory is already
            // empty when its turn comes.
            for (int i = 0; i < dirs.length; i++) {
                File dirToDelete = new java.io.File(baseDir, dirs[i]);
                log("Удаление каталога: " + dirToDelete.getAbsolutePath(), 3);
                if (!dirToDelete.delete()) {
                    throw new UpdateException("Ошибка: каталог '" + dirToDelete + "' не удален!");
                }
            }
        }
    }

}
