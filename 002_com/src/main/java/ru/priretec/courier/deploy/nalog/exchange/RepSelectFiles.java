/*
 * Shows a multi-select chooser that offers one filter per key of the import configuration map,
 * where each key is a regular expression over the file name. init must run before run, because run
 * reads dir and cfgMap. addReportsFilter adds a combined filter over all keys and makes it the
 * current one.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.ui.AdvancedFileChooser;

import java.awt.Component;
import java.io.File;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Выбор файлов отчетности (в потоке событий Swing): фильтр на каждую маску настройки импорта с
 * описанием вида файлов и, если задан addReportsFilter, общий фильтр всех отчетов. flist - выбранные
 * файлы, null - выбор отменен.
 */
public class RepSelectFiles implements Runnable {
	/**
	 * Never reset by run, so after a cancel a reused instance still holds its previous selection.
	 */
	public File[] flist;
	private final Component parent;
	private String dir;
	private Map<String, DocTypeXMLCfg> cfgMap;
	private boolean reportsFilter;

	public RepSelectFiles(Component parent) {
		this.parent = parent;
	}

	public void init(String dir, Map<String, DocTypeXMLCfg> cfgMap) {
		this.dir = dir;
		this.cfgMap = cfgMap;
	}

	public void addReportsFilter(boolean add) {
		reportsFilter = add;
	}

	public void run() {
		JFileChooser fc = new AdvancedFileChooser(dir);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(true);
		for (Map.Entry<String, DocTypeXMLCfg> e : cfgMap.entrySet())
			fc.addChoosableFileFilter(filter(new String[] {e.getKey()}, e.getValue().getDocTypeDescription()));
		if (reportsFilter)
			fc.setFileFilter(filter(cfgMap.keySet().toArray(new String[0]), "Все отчеты"));
		if (fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
			flist = fc.getSelectedFiles();
	}

	private static FileFilter filter(final String[] patterns, final String description) {
		return new FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory())
					return true;
				// A name passes when it fully matches any one pattern (String.matches). A pattern
				// such as NO_.*\.xml must therefore cover the whole name. Directories always pass
				// so the user can navigate.
				for (String pattern : patterns)
					if (f.getName().matches(pattern))
						return true;
				return false;
			}

			public String getDescription() {
				return description;
			}
		};
	}
}
