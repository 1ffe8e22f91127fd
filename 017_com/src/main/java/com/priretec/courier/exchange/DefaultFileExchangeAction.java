/*
 * Base for the file import and export actions. actionPerformed marks this action as current in its
 * parent, then runs the subclass doAction with a fresh result collector. It shows any thrown error
 * and then shows the collector's results. Subclasses supply the state keys for the last folder and
 * format. getFileChooser opens at the stored folder, preselects a stored file, and adds one filter
 * per database exchange format. It selects the stored format, or else the first one that loads.
 * The action listens to its own chooser, so filter and file changes write the format class name or
 * folder back to the access object's state Properties.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.app.Session;
import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.courier.format.EUnknownDocFormat;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.MultiAction;
import com.priretec.util.EDBException;
import com.priretec.util.Msg;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public abstract class DefaultFileExchangeAction extends IconAction implements PropertyChangeListener {
	private static final long serialVersionUID = -5408250137996467234L;
	protected Preferences PREFERENCES;
	protected IMultiDocActionAccess acc;
	private MultiAction parent;
	
	protected DefaultFileExchangeAction(IActionAccess acc, MultiAction parent, String name, String tooltip) {
		super(name, tooltip);
		// The given access must implement IMultiDocActionAccess, otherwise construction fails with
		// a ClassCastException.
		this.acc = (IMultiDocActionAccess)acc;
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent evt) {
		parent.setCurrentAction(this);
		ProcessResultCollector resultCollector = new ProcessResultCollector("Ошибки");
		try {
			doAction(resultCollector);
		} catch (Throwable ex) {
			MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при экспорте документа:", ex);
		}
		resultCollector.showResults(acc);
	}
	
	protected abstract void doAction(ProcessResultCollector resultCollector) throws Exception;
	protected abstract String getPathKey();
	protected abstract String getFormatClassNameKey();
	
	protected void addChoosableFileFilters(JFileChooser chooser) throws EDBException {
		FileFilter result = null;
		List<DBExchangeFormat> formats = Session.getCoreManager().getExchangeManager().getDBExchangeFormatList();
		String formatClassName = getFormatClassName(getFormatClassNameKey());
		for(DBExchangeFormat exchangeFormat: formats) {
			FileFilter ff = new DocFormatFileFilter(exchangeFormat);
			try {
				String className = exchangeFormat.getExchangeFormat().getClass().getName();
				// With no stored name, the first format whose class loads becomes both the
				// selected filter and the stored name. With a stored name, only the first matching
				// class is selected, and if none matches, result stays null.
				if (formatClassName == null) {
					formatClassName = className;
					result = ff;
				} else {
					if (result == null && formatClassName.equals(className)) {
						result = ff;
					}
				}
				chooser.addChoosableFileFilter(ff);
			} catch (EUnknownDocFormat ignore) {
				Msg.message(Msg.ALERT, new StringBuffer("Класс обработчика '").append(exchangeFormat.getName()).append("' не найден!").toString());
			}
		}
		// Stores the chosen default. setFormatClassName skips null, e.g. when no format loaded.
		setFormatClassName(getFormatClassNameKey(), formatClassName);
		chooser.setFileFilter(result);
		chooser.setAcceptAllFileFilterUsed(false);
		// Registered after the initial filter is set, so that setting is not handled here; it was
		// already stored above.
		chooser.addPropertyChangeListener(this);
	}
	
	protected JFileChooser getFileChooser(String dialogTitle, String pathKey, String fileKey) throws Exception {
		JFileChooser chooser = new AdvancedFileChooser(getCurrentPath(pathKey));
		chooser.setDialogTitle(dialogTitle);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		File currFile = getCurrentFile(fileKey);
		if(currFile != null && currFile.isFile()) {
			chooser.setSelectedFile(currFile);
		}
        addChoosableFileFilters(chooser);
		return chooser;
	}

	protected File getCurrentPath(String key) {
		// Falls back to the JVM working directory when the key is absent.
		String result = getState().getProperty(key, System.getProperty("user.dir"));
		return new File(result);
	}

	protected void setCurrentPath(String key, String path) {
		getState().put(key, path);
	}

	protected File getCurrentFile(String key) {
		String result = getState().getProperty(key, "document");
		return new File(result);
	}

	protected void setCurrentFile(File path, String pathKey, String fileKey) {
		// A directory is stored as the folder itself. For a file such as /data/in.xml, /data is
		// stored under pathKey and the full path under fileKey.
		File result = path.isDirectory() ? path : path.getParentFile();
		getState().put(pathKey, result.toString());
		if(!path.isDirectory()) {
			getState().put(fileKey, path.toString());
		}
	}

	protected void setFormatClassName(String key, String formatClassName) {
		// Properties rejects null values, so null is skipped and the previous value is kept.
		if (formatClassName != null) {
			getState().put(key, formatClassName);
		}
	}

	protected String getFormatClassName(String key) {
		return getState().getProperty(key, null);
	}

	protected Properties getState() {
		return acc.getStateHolder();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		Object newValue = evt.getNewValue();
		// These strings match JFileChooser's filter-changed and selected-file-changed property
		// names.
		if ("fileFilterChanged".equals(evt.getPropertyName()) && newValue != null) {
			try {
				// A format whose class cannot be resolved is ignored here, and the stored name
				// stays as it was.
				String formatClassName = ((DocFormatFileFilter)newValue).getFormat().getExchangeFormat().getClass().getName();
				setFormatClassName(getFormatClassNameKey(), formatClassName);
			} catch (EUnknownDocFormat ignore) {
			}
		} else if ("SelectedFileChangedProperty".equals(evt.getPropertyName()) && newValue != null) {
			// Only the parent folder of the newly selected file is stored.
			setCurrentPath(getPathKey(), ((File)newValue).getParentFile().getAbsolutePath());
		}
	}

}
