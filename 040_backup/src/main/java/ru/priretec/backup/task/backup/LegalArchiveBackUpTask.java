package ru.priretec.backup.task.backup;

import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.FileFilter;

import ru.priretec.backup.task.AbstractFileTask;

/**
 * Класс фоновой задачи для сохранения юридического архива.
 */
public class LegalArchiveBackUpTask extends AbstractFileTask {

	/**
	 * Created once in the constructor, so getFileFilter always returns the same instance.
	 */
	final FileFilter fileFilter;
	
	/** Default constructor*/
	public LegalArchiveBackUpTask() {
		super("LegalArchive");
		// The ArchiveDir setting falls back to "Archive" when it is absent.
		String dirName = ConfigProp.getDefaultConfig().getProperty("ArchiveDir", "Archive");
		setSource(getArchiveDir(dirName).getAbsolutePath());
		fileFilter = new TimeFileFilter();
	}

    /* (non-Javadoc)
     * @see ru.priretec.backup.task.AbstractFileTask#getFileFilter()
     */
    protected FileFilter getFileFilter() {
		return fileFilter;
	}
	
    /* (non-Javadoc)
     * @see ru.priretec.backup.task.AbstractFileTask#isProcessEmptyDirectory()
     */
    public boolean isProcessEmptyDirectory() {
		// Unlike the base behaviour, directories that end up empty are not processed.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Юридический архив";
	}

	/**
	 * Returns the archive directory object.
	 * @param dirName Имя каталога архива; относительное имя берётся от рабочего каталога.
	 * @return Объект каталога архива.
	 */
	private File getArchiveDir(String dirName) {
		File result = new File(dirName);
		// A relative name such as "Archive" becomes "Archive" under user.dir.
		if (!result.isAbsolute()) result = new File(System.getProperty("user.dir"), dirName);
		return result;
	}
}
