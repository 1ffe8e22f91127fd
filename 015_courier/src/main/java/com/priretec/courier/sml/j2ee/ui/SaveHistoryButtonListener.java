/*
 * Saves the message history to a text file when the user asks. A click asks for confirmation and
 * then queues a DoHistorySaver on the Swing event queue. DoHistorySaver opens the shared save
 * chooser in the last-used folder, forces a .txt name, asks before replacing an existing file, and
 * hands a HistorySaver to a ProgressDialog. HistorySaver writes each element's formatted text in
 * the Windows-1251 charset, updates progress after each one and stops early on cancel. The last
 * chosen folder is kept in user Preferences under KEY_PATH between runs.
 */
package com.priretec.courier.sml.j2ee.ui;

import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.ExtensionFileFilter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.Msg;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

final class SaveHistoryButtonListener implements ActionListener {

	/**
	 * KEY_PATH
	 */
	public static String KEY_PATH = "LastSavePath";

	/**
	 * parent
	 */
	private final Window parent;

	/**
	 * Данные истории для сохранения
	 */
	private final Collection<JTextAreaListElement> dataCopy;

	/**
	 * Диалог выбора файла
	 */
	private final AdvancedFileChooser chooser = createFileChooser();

	/**
	 * Creates the save chooser once per listener, so later saves reuse its state, such as the last
	 * selected file.
	 */
	private static AdvancedFileChooser createFileChooser() {

		AdvancedFileChooser chooser = new AdvancedFileChooser();

		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		// Removes every preloaded filter, including accept-all, so that only the .txt filter set
		// in getFile is offered.
		FileFilter[] filter = chooser.getChoosableFileFilters();
		for (int i = 0; i < filter.length; i++) {
			chooser.removeChoosableFileFilter(filter[i]);
		}

		return chooser;
	}

	public SaveHistoryButtonListener(
	                                 Collection<JTextAreaListElement> dataCopy,
	                                 Window parent) {
		// Stores the collection reference itself, so a save writes whatever the collection holds
		// when it runs.
		this.dataCopy = dataCopy;
		this.parent = parent;
	}

	/**
	 *
	 *@param evt ActionEvent
	 */
	public void actionPerformed(java.awt.event.ActionEvent evt) {
		int iRez =
		        JOptionPane.showConfirmDialog(
		                                      SwingUtilities.windowForComponent(parent),
		                                      Messages.getString("SaveHistoryButtonListener.msg"),
		                                      Messages
		                                              .getString("SaveHistoryButtonListener.TITLE"),
		                                      JOptionPane.YES_NO_OPTION);
		// Any answer other than Yes, including closing the dialog, ends the action without saving.
		if (JOptionPane.YES_OPTION != iRez) {
			return;
		}
		// Defers the chooser and the save to a later turn of the event queue, after this handler
		// has returned.
		SwingUtilities.invokeLater(new DoHistorySaver(dataCopy, chooser, parent));
	}

	/**
	 * Выбирает файл и запускает сохранение истории
	 * с индикатором прогресса.
	 */
	private final class DoHistorySaver implements Runnable {

		/**
		 * ext
		 */
		private final ExtensionFileFilter defFilter =
		        new ExtensionFileFilter(new String[] { ".txt" }, Messages
		                .getString("SaveHistoryButtonListener.extName"));

		private final Collection<JTextAreaListElement> data;

		/**
		 * fileChooser
		 */
		private final AdvancedFileChooser fileChooser;

		/**
		 * parent
		 */
		private final Window parentWindow;

		/**
		 * Конструктор
		 * @param data
		 * @param fileChooser
		 * @param parentWindow
		 */
		public DoHistorySaver(Collection<JTextAreaListElement> data,
		                      AdvancedFileChooser fileChooser,
		                      Window parentWindow) {
			this.data = data;
			this.fileChooser = fileChooser;
			this.parentWindow = parentWindow;
		}

		public void run() {

			// Null means no file is preselected; the chooser opens in the stored folder.
			File file = getFile(null);
			if (null != file) {

				HistorySaver task = new HistorySaver(data, parentWindow, file);
				ProgressDialog dlg =
				        new ProgressDialog(parentWindow, Messages
				                .getString("DoHistorySaver.SAVEHistory"), Messages
				                .getString("DoHistorySaver.Operation"));

				dlg.setProcessedInfo(Messages.getString("DoHistorySaver.SAVEHistory"));
				// HistorySaver receives its progress indicator from this dialog.
				dlg.runWork(task);
			}
		}

		private File getFile(File pFile) {
			// first load stored
			Preferences preferences = Preferences.userNodeForPackage(getClass());
			// Starts in the stored folder, or in the working directory on the first save.
			File path =
			        new File(preferences.get(KEY_PATH, System.getProperty("user.dir")));
			File result = pFile;
			// A given file overrides the stored folder with its own parent and is preselected.
			if (null != result) {
				path = result.getParentFile();
				fileChooser.setSelectedFile(result);
			}
			fileChooser.setCurrentDirectory(path);
			fileChooser.setFileFilter(defFilter);
			int retVal =
			        fileChooser
			                .showDialog(SwingUtilities.windowForComponent(parentWindow), null);
			if (JFileChooser.APPROVE_OPTION == retVal) {
				result = checkExt(fileChooser.getSelectedFile());
				// Stores the folder before the overwrite question, so it is remembered even if the
				// user declines to replace the file.
				preferences.put(KEY_PATH, result.getParentFile().getAbsolutePath());
				boolean b = true;
				if (result.exists()) {
					b = checkRewrite(result);
				}

				return b ? result : null;
			}

			return null;
		}

		/**
		 * Case-sensitive check: "notes" becomes "notes.txt", and "notes.TXT" becomes
		 * "notes.TXT.txt".
		 */
		private File checkExt(File file) {
			String name = file.toString();

			if (!name.endsWith(".txt"))
				return new File(name + ".txt");

			return file;
		}

		/**
		 * Any exception from the dialog is logged and counts as No, so the existing file is kept.
		 */
		private boolean checkRewrite(File file) {
			boolean result = false;
			try {
				int res =
				        JOptionPane
				                .showConfirmDialog(null, Messages.getString(
				                                                            "SaveHistoryButtonListener.ASKMSG",
				                                                            file.toString()),
				                                   Messages
				                                           .getString("SaveHistoryButtonListener.SAVE"),
				                                   JOptionPane.YES_NO_OPTION);
				// OK_OPTION and YES_OPTION have the same value, so this tests for Yes.
				if (res == JOptionPane.OK_OPTION) {
					result = true;
				}
			} catch (Exception ex) {
				Msg.error(ex.getMessage(), ex);
			}

			return result;
		}
	}

	/**
	 * Это - внутренней класс-задание для сохранения файла хистори
	 */
	private static final class HistorySaver implements IPIRunnable {
		/**
		 * Делегированные данные, собственно - История.
		 */
		private final Collection<JTextAreaListElement> delegateData;

		/**
		 * Родитель для сообщения об ошибке
		 */
		private final Window parent;

		/**
		 * файлик - будет сохранён
		 */
		private final File file;

		public HistorySaver(Collection<JTextAreaListElement> data,
		                    Window parent,
		                    File file) {
			delegateData = data;
			this.parent = parent;
			this.file = file;
		}

		/**
		 * Sets the progress range to the element count; any failure, including I/O, is shown to
		 * the user as an error box over parent.
		 */
		public void run(IProgressIndicator pi) {
			if (Msg.isDebugLevel()) {
				Msg.logMessage(">>> ShowTextMessageFrame$HistorySaver.run: saving... ");
			}

			try {
				pi.setSize(delegateData.size());

				doWork(pi);

				if (Msg.isDebugLevel()) {
					Msg.logMessage(">>> ShowTextMessageFrame$HistorySaver.run: done. ");
				}
			} catch (Exception ex) {
				MsgBox.showErrorMessage(parent, Messages.getString("HistorySaver.err"), ex);
			}
		}

		private void doWork(IProgressIndicator pi) throws IOException {
			int i = 0;
			File fileToWrite = checkFile();
			// The header uses bare \n, while each entry is followed by CRLF.
			String charsetName = "Windows-1251";
			String newLine = "\r\n";
			String top = "History\n\nDate/Time : Name \nMessage\n";
			BufferedWriter bw =
			        new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
			                fileToWrite), charsetName));
			try {
				bw.write(top);
				bw.write(newLine);
				Iterator<JTextAreaListElement> iter = delegateData.iterator();
				while (iter.hasNext()) {

					JTextAreaListElement element = iter.next();
					String s = element.toString();
					bw.write(s);
					bw.write(newLine);
					i++;
					// Progress counts entries already written; cancel is checked after each write,
					// so a cancelled save leaves a file holding the entries written so far.
					pi.setProgress(i);
					if (pi.isCancelled()) {
						break;
					}
				}
			} finally {
				// Closing in finally also releases the file when a write fails.
				bw.close();
			}
		}

		/**
		 * Удаляет существующий файл или создаёт новый.
		 * @return File
		 * @throws IOException
		 */
		private File checkFile() throws IOException {

			// An existing file is deleted first; FileOutputStream then creates the file again when
			// writing starts.
			if (file.exists()) {
				file.delete();
			} else {
				file.createNewFile();
			}

			return file;
		}
	}
}
