package ru.priretec.backup.task.backup;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.backup.task.AbstractFileTask;

/**
 * Класс фоновой задачи для сохранения файлов в корневом каталоге программы.
 */
public class RootDirFilesBackUpTask extends AbstractFileTask {

	/** Default constructor*/
	public RootDirFilesBackUpTask() {
		super("RootDir");
		setSource(new File(System.getProperty("user.dir")).getAbsolutePath());
	}

    /* (non-Javadoc)
     * @see ru.priretec.backup.task.AbstractFileTask#getFileFilter()
     */
    protected FileFilter getFileFilter() {
		// Returns a fresh filter on every call; it drops directories, so subdirectories are never
		// backed up.
		return new DirFileFilter();
	}

	/* (non-Javadoc)
 	 * @see ru.priretec.backup.task.AbstractFileTask#getFileList(java.lang.String, java.io.FileFilter)
 	 */
 	protected List getFileList(String dirName, FileFilter fileFilter) {
		List result;  
		File dir = new File(dirName);
		File[] dirFiles;
		if (fileFilter != null) {
			dirFiles = dir.listFiles(fileFilter);
		} else {
			dirFiles = dir.listFiles();
		}
		List fileList = new ArrayList();

		// listFiles returns null when dirName is not a directory or cannot be read; an empty list
		// is returned then.
		if (dirFiles == null) {
			result = fileList;
		} else {
			for (int i=0; i < dirFiles.length; i++) {
				fileList.add(dirFiles[i]);
			}
			result = fileList;
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Файлы корневого каталога программы";
	}

	/**
	 * Класс для фильтра файлов: пропускает только файлы, не каталоги.
	 */
	class DirFileFilter implements FileFilter {
		/**
		 * @see java.io.FileFilter#accept(File)
		 */
		public boolean accept(File file) {
			// Accepts every entry that is not a directory.
			return file.isDirectory() ? false : true;
		}
	}
}
