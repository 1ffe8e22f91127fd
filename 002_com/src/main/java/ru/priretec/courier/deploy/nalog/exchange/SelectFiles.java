/*
 * Wraps a file chooser that has two setup modes. The three-string init sets one filter whose mask
 * is a regular expression that must match the whole name. The array init adds one filter per mask,
 * matching a case-insensitive name ending. run picks the mode by whether fileMasks is null, so
 * once the array init has been called, the single-mask settings are ignored.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.ui.AdvancedFileChooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Диалог выбора файлов (запускается в потоке событий Swing): каталог, маска имени файла
 * (регулярное выражение) и описание типа файлов задает init. Выбранные файлы - flist, null - выбор
 * отменен.
 */
public class SelectFiles implements Runnable {
	public File[] flist;
	/**
	 * Must be set before run. With false, the single chosen file is still returned as a
	 * one-element array.
	 */
	public boolean isMultiselection = true;
	private Component parent;
	private String dir;
	private String fileMask;
	private String fileType;
	private String[] fileMasks;
	private String[] fileTypes;

	public SelectFiles(Component parent) {
		this.parent = parent;
	}

	public void init(String dir, String fileMask, String fileType) {
		this.dir = dir;
		this.fileMask = fileMask;
		this.fileType = fileType;
	}

	/**
	 * Несколько фильтров: маска i (окончание имени файла, например ".pdf") с описанием i.
	 */
	public void init(String dir, String[] fileMasks, String[] fileTypes) {
		this.dir = dir;
		this.fileMasks = fileMasks;
		this.fileTypes = fileTypes;
	}

	public void run() {
		JFileChooser fc = new AdvancedFileChooser(dir);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(isMultiselection);
		// In single-mask mode the filter becomes the current one, so it is the filter shown first.
		if (fileMasks == null)
			fc.setFileFilter(new FileFilter() {
				public boolean accept(File f) {
					return f.isDirectory() || f.getName().matches(fileMask);
				}

				public String getDescription() {
					return fileType;
				}
			});
		else
			for (int i = 0; i < fileMasks.length; i++) {
				// The mask is lowered once and each name is lowered per check. ".PDF" therefore
				// accepts both a.pdf and B.PDF. fileTypes needs at least as many entries as
				// fileMasks.
				final String mask = fileMasks[i].toLowerCase();
				final String type = fileTypes[i];
				fc.addChoosableFileFilter(new FileFilter() {
					public boolean accept(File f) {
						return f.isDirectory() || f.getName().toLowerCase().endsWith(mask);
					}

					public String getDescription() {
						return type;
					}
				});
			}
		if (fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			// flist is left unchanged on cancel and is never cleared, so a reused instance keeps
			// its earlier result.
			flist = isMultiselection ? fc.getSelectedFiles() : new File[] { fc.getSelectedFile() };
		}
	}
}
