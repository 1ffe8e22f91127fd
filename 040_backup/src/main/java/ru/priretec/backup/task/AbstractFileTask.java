/*
 * Base class for backup tasks that zip files from a source directory into an archive under a
 * configured backup directory. execute first syncs state, and refreshFields regenerates the
 * destination name. It then validates the parameters, runs realExecute and fires the completion
 * event with the destination file. realExecute collects files recursively, appends an optional
 * description file, zips them, and can delete the originals and any parent directories left empty.
 * countSaved and countDeleted are reset on each run and feed getResultsDescription; equals and
 * hashCode depend only on homeDir.
 */
package ru.priretec.backup.task;

import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigFactory;

import java.awt.Component;
import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import ru.priretec.backup.utils.CheckFailedException;
import ru.priretec.backup.utils.IFileNameDefaults;
import ru.priretec.backup.utils.Zip;

public abstract class AbstractFileTask extends AbstractTask implements IFileNameDefaults {

	/**
	 * Configuration key for the root backup directory; when it is unset, DEFAILT_BACKUP_DIR under
	 * the working directory is used.
	 */
	public static String MAIN_BACKUP_DIR_KEY = "BackUpManager.DestinationDirectory"; 
	public static String DEFAILT_BACKUP_DIR = System.getProperty("user.dir") + "/CourierBackUp";
	public static final String DESCRIPTION_FILE = "Description.txt";
	
	protected static String SOURCE = "source";
	protected static String DESTINATION = "destination";
	protected static String EMPTY_DIRECTORY = "emptyDirectory";
	
	private static final String RESULT_SAVED = "    Сохранено файлов: ";
	private static final String RESULT_NOFILES = "    Нет файлов для сохранения!";
	private static final String RESULT_DELETEFILES = "    Удалено файлов: ";
	protected static final String RESULT_RESTORED = "    Восстановлено файлов: ";
	protected static final String RESULT_NOFILESTORESTORE = "    Нет файлов для восстановления!";

	protected String source;
	protected String destination;
	protected String homeDir;
	protected String defaultDestination;
	
	protected int countSaved;
	protected int countDeleted;
	
	protected boolean processEmptyDirectory = true;
	
	public AbstractFileTask(String _homeDir) {
		super();
		homeDir = _homeDir;
		// The initial destination is a generated archive path under getDestinationDir.
		setDestination(getDestinationFile());
	}

	@Override
	public void checkParams() throws CheckFailedException {
		super.checkParams();
		if (getSource() == null) {
			throw new CheckFailedException(toString() + ":\nНе установлен исходный каталог!");
		}
		if (getDestination() == null) {
			throw new CheckFailedException(toString() + ":\nНе установлен каталог назначения!");
		}
	}

	@Override
	public Map<String, Object> getParams() throws Exception {
		Map<String, Object> params = super.getParams();
		params.put(SOURCE, getSource());
		params.put(DESTINATION, getDestination());
		params.put(EMPTY_DIRECTORY, new Boolean(isProcessEmptyDirectory()));
		return params;
	}

	@Override
	public void setParams(Map<String, Object> _params) {
		super.setParams(_params);
		String strValue = (String) _params.get(SOURCE);
		if (strValue != null) {
			setSource(strValue);
		}
		strValue = (String) _params.get(DESTINATION);
		if (strValue != null) {
			setDestination(strValue);
		}
		Object value = _params.get(EMPTY_DIRECTORY);
		// A missing flag defaults to true, while a missing source or destination keeps the current
		// value.
		value = value == null ? Boolean.TRUE : value;
		setProcessEmptyDirectory((Boolean)value);
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String _destination) {
		destination = _destination;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String _source) {
		source = _source;
	}

	public String getHomeDir() {
		return homeDir;
	}

	public void setHomeDir(String _homeDir) {
		homeDir = _homeDir;
	}

	public boolean isProcessEmptyDirectory() {
		return processEmptyDirectory;
	}

	public void setProcessEmptyDirectory(boolean _processEmptyDirectory) {
		processEmptyDirectory = _processEmptyDirectory;
	}

	/**
	 * Returns a flat list of the entries under dirName. A directory with no readable listing
	 * yields an empty list. The filter is applied at every level, so a subdirectory must pass it
	 * to be descended.
	 */
	protected List<File> getFileList(String dirName, FileFilter fileFilter) {
        File dir = new File(dirName);
        File[] dirFiles = (fileFilter != null) ? dir.listFiles(fileFilter) : dir.listFiles();
        List<File> fileList = new ArrayList<File>(100);
        if (dirFiles == null) {
        	return fileList;
        }
        for (int i = 0; i < dirFiles.length; i++) {
        	// Files, and directories when isProcessDirectory is false, are added as they are
        	// without recursing.
        	if (!dirFiles[i].isDirectory() || !isProcessDirectory()) {
        		fileList.add(dirFiles[i]);
        	} else {
        		List<File> files = getFileList(dirFiles[i].getAbsolutePath(), fileFilter);
        		// An empty subdirectory is listed as itself only when processEmptyDirectory is
        		// set; otherwise it adds nothing.
        		if (files.size() == 0 && isProcessEmptyDirectory()) { 
        			fileList.add(dirFiles[i]);
        		} else {
        			fileList.addAll(files);
        		}
        	}
        }
		return fileList;
	}

	@Override
	public boolean execute(IProgressIndicator pi) throws Exception {
		applyChanges();
		refresh();
		// refreshFields replaces any destination given earlier, so each run gets a newly
		// timestamped archive name.
		refreshFields();
		checkParams();
		File dest = new File(getDestination());
		boolean res = realExecute(pi, dest);
		// Fired even when realExecute returns false; it is skipped only when an exception is
		// thrown.
		fireTaskCompleted(dest);
		pi.setProcessedInfo("Выполнено!");
		return res;
	}
	
	protected boolean realExecute(IProgressIndicator ip, File dest) throws Exception {
		countSaved = 0;
		countDeleted = 0;
		ip.setProcessedInfo("Поиск файлов...");
        List<File> fileList = getFileList(getSource(), getFileFilter());
        // Cancellation is checked only once, after the listing is complete.
        if (ip.isCancelled()) {
        	return false;
        }
        // An empty listing creates no archive and counts as success, with countSaved left at 0.
        if (fileList.size() == 0) {
        	return true;
        }
        File desc = getDescriptionFile();
        if (desc != null) {
        	fileList.add(desc);
        }
        try {
            Zip zipTask = new Zip(new File(getSource()), dest, fileList);
            countSaved = zipTask.execute(ip);
        } finally {
        	// The description file is temporary and is deleted even when zipping fails.
        	if (desc != null) {
        		desc.delete();
        	}
        }
        // The description is not reported as a saved file, so one is subtracted when it was added.
        countSaved -= (desc != null) ? 1 : 0;
        if (isDeleteData()) {
			ip.setProcessedInfo("Удаление исходных файлов...");
			ip.setSize(fileList.size());
			int i = 1;
	        // The description file is still in the list but is already deleted, so its delete
	        // returns false and it is not counted. Only the immediate parent is removed, and only
	        // when it has become empty.
	        for (File file: fileList) {
	        	File parent = file.getParentFile();
	        	boolean del = file.delete();
				File[] l = parent.listFiles();
				if (l == null || l.length == 0) {
					parent.delete();
				}
	        	ip.setProgress(i++);
	        	if (del) {
	        		countDeleted++;
	        	}
	        }
		}
		return true;
	}
	
	public String getDestinationDir() {
		// The archive directory is the configured or default root joined with homeDir.
		Properties prop = ConfigFactory.getDefaultConfig();
		String dirName = prop.getProperty(MAIN_BACKUP_DIR_KEY, DEFAILT_BACKUP_DIR);
		return new File(dirName, getHomeDir()).getAbsolutePath();
	}
	
	private String getDestinationFile() {
		// Names the archive after the begin and end days plus a creation timestamp in parentheses,
		// all in the given date patterns.
		String fileName = MessageFormat.format("{0,date,yyyyMMdd}-{1,date,yyyyMMdd} ({2,date,yyyyMMddHHmmss}).zip", getBeginDate(), getEndDate(), new Date());
		return new File(getDestinationDir(), fileName).getAbsolutePath();
	}

	protected void refreshFields() {
		setDestination(getDestinationFile());
	}

	protected boolean isProcessDirectory() {
		return true;
	}
	
	protected FileFilter getFileFilter() {
		return null;
	}

	protected File getDescriptionFile() throws Exception {
		return null;
	}
	
	protected String getSavedDescription() {
		return RESULT_SAVED;
	}

	protected String getDeletedDescription() {
		return RESULT_DELETEFILES;
	}

	protected String getNoDataDescription() {
		return RESULT_NOFILES;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((homeDir == null) ? 0 : homeDir.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null){
			return false;
		}
		try {
			// Compares homeDir ignoring case; an object that is not an AbstractFileTask makes the
			// cast fail, and false is returned.
			return homeDir.equalsIgnoreCase(((AbstractFileTask)obj).homeDir);
		} catch (ClassCastException e) {
			return false;
		}
	}

	@Override
	public String getResultsDescription() {
		// Produces "name: " followed by the saved count, or the no-data message when nothing was
		// saved; the deleted count is added only when deletion is on and something was deleted.
		StringBuffer result = new StringBuffer(toString());
		result.append(": ");
		if (countSaved != 0) {
			result.append(getSavedDescription()).append(countSaved + "").append("\n");
			if (isDeleteData() && (countDeleted != 0)) {
				result.append(getDeletedDescription()).append(countDeleted + "").append("\n");
			}
		} else {
			result.append(getNoDataDescription()).append("\n");
		}
		return result.toString();
	}

	/**
	 * Shows a warning and returns true when the destination equals defaultDestination; it returns
	 * false when no defaultDestination is set.
	 */
	protected boolean reservedWordMessage(Component parent) {
		if (defaultDestination != null && defaultDestination.length() != 0) {
			boolean match = defaultDestination.equals(getDestination());
			if (match) {
				JOptionPane.showMessageDialog(parent, "Нельзя восстановить данные в заданный каталог!", "Предупреждение", JOptionPane.INFORMATION_MESSAGE);
			}
			return match;
		}
		return false;
	}
	
	/**
	 * Accepts every directory so that getFileList keeps descending. Files pass only when
	 * lastModified lies between the exact begin and end times, both inclusive.
	 */
	public class TimeFileFilter implements FileFilter {
		
		public boolean accept(File file) {
			if (file.isDirectory()) {
				return true;
			}
			return file.lastModified() >= getBeginDate().getTime() &&
					file.lastModified() <= getEndDate().getTime();
		}

	}

}
