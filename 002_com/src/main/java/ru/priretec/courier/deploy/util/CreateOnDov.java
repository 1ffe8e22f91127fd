/*
 * Finds the taxpayer's powers of attorney for the representative and asks the user to pick one
 * when there are several. It copies the chosen file to the name AddFileOnDovMNS derives from
 * fileName, then rewrites the copy's file id to match that name. The caller gets the new file, or
 * null when nothing was found or the choice was cancelled.
 */
package ru.priretec.courier.deploy.util;

import com.priretec.courier.process.AddFileOnDovMNS;
import com.priretec.courier.util.DoverProperty;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.UITools;
import com.priretec.util.CFile;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.Dover;

/**
 * Доверенность к представлению уполномоченного представителя (ON_DOV): как CreateDover, но файл
 * получает имя доверенности к представлению (AddFileOnDovMNS).
 */
public class CreateOnDov {
	private final Component parent;
	private final ReportFileProperty reportFileProperty;
	private final String fileName;

	public CreateOnDov(Component parent, ReportFileProperty reportFileProperty, String fileName, String attachFileName) {
		this.parent = parent;
		this.reportFileProperty = reportFileProperty;
		this.fileName = fileName;
	}

	/**
	 * Файл доверенности; null - доверенность не найдена или выбор отменен.
	 */
	public File execute() throws Exception {
		List<DoverProperty> found = MNSUtils.getDover(reportFileProperty);
		if (found.isEmpty())
			return null;
		// The first entry is used without any dialog when it is the only one, and it is the
		// preselected item when the dialog is shown.
		Object chosen = found.get(0);
		if (found.size() > 1) {
			chosen = JOptionPane.showInputDialog(UITools.getComponentOwner(parent), "Выберите доверенность для: "
					+ reportFileProperty.getFullFIO(), "Доверенности", JOptionPane.QUESTION_MESSAGE, null, found.toArray(), chosen);
			// A null result from showInputDialog means the user cancelled the dialog, and no file
			// is copied.
			if (chosen == null)
				return null;
		}
		AddFileOnDovMNS names = new AddFileOnDovMNS();
		names.setNboFileName(fileName);
		File file = new File(names.getParentDir(), names.getFileNameForDover());
		// The original file is left unchanged. Only the copy is loaded, edited and saved.
		CFile.copyFile(((DoverProperty) chosen).getFile(), file);
		Dover dover = XMLPersistence.load(Dover.class, file.getAbsolutePath());
		// The id is the file name up to ".xml", so a copy named "A.xml" gets the id "A".
		dover.setFileId(file.getName().substring(0, file.getName().indexOf(".xml")));
		XMLPersistence.save(dover, file.getAbsolutePath(), "Windows-1251");
		return file;
	}
}
