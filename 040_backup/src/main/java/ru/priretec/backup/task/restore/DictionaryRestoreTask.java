/*
 * Restores dictionaries by parsing the first entry of the archive named by the source property
 * with a SAXRestoreHandler; the destination argument is not read. The progress indicator may be
 * null and only receives status text before opening and before parsing.
 */
package ru.priretec.backup.task.restore;

import com.priretec.dictionary.upgrade.SAXRestoreHandler;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ru.priretec.backup.task.backup.DictionaryBackUpTask;

/**
 * Задача восстановления справочников информационной системы.
 */
public class DictionaryRestoreTask extends DictionaryBackUpTask {
	
	private final static String RESULT_RESTIORED = 
		"    Восстановлено справочников: ";
	private final static String RESULT_NODATAFORRESTIORE =
		"    Нет записей для восстановления!";
	        
	protected boolean realExecute(IProgressIndicator ip, File dest) throws Exception {

		if (ip != null)
			ip.setProcessedInfo("Открытие файла архива...");

		// ZipFile throws an IOException if the source path is missing or is not a readable ZIP
		// archive.
		ZipFile zip = new ZipFile(new File(getSource()));
		SAXRestoreHandler handler = new SAXRestoreHandler();
		Enumeration<? extends ZipEntry> enumeration = zip.entries();
		// For an archive with no entries nextElement throws NoSuchElementException, and the
		// finally block still closes the file.
		try {
			// справочники читаются из первого элемента архива
			ZipEntry ze = enumeration.nextElement();

			if (ip != null)
				ip.setProcessedInfo("Чтение файла архива...");
			
			SAXTools.parse(handler, zip.getInputStream(ze));
		} finally {
			zip.close();
		}
		
		// Reaching this line means parsing completed; every failure leaves through a thrown
		// exception instead.
		return true;

	}

	public String toString() {
		return "Восстановление справочников";
	}

	protected String getNoDataDescription() {
		return RESULT_NODATAFORRESTIORE;
	}

	protected String getSavedDescription() {
		return RESULT_RESTIORED;
	}

}
