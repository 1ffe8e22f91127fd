package ru.priretec.courier.deploy.util;

import com.priretec.courier.process.AddFileDoverMNS;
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
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;

/**
 * Доверенность для документа уполномоченного представителя: доверенность налогоплательщика из
 * справочника dover (из нескольких выбирает пользователь) копируется в TMP под именем NO_DOVER_...,
 * которое получил бы файл доверенности, добавленный к документу с файлом fileName (AddFileDoverMNS), и
 * это имя записывается в ее ИдФайл.
 */
public class CreateDover {
	private Component parent;
	private ReportFileProperty reportFileProperty;
	private String fileName;
	private Dover dover;

	public CreateDover(Component parent, ReportFileProperty reportFileProperty, String fileName, String attachFileName) {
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
		Object chosen = found.get(0);
		if (found.size() > 1) {
			chosen = JOptionPane.showInputDialog(UITools.getComponentOwner(parent), "Выберите доверенность для: "
					+ reportFileProperty.getFullFIO(), "Доверенности", JOptionPane.QUESTION_MESSAGE, null, found.toArray(), chosen);
			if (chosen == null)
				return null;
		}
		AddFileDoverMNS names = new AddFileDoverMNS();
		names.setNboFileName(fileName);
		File file = new File(names.getParentDir(), names.getFileNameForDover());
		CFile.copyFile(((DoverProperty) chosen).getFile(), file);
		dover = XMLPersistence.load(Dover.class, file.getAbsolutePath());
		dover.setFileId(file.getName().substring(0, file.getName().indexOf(".xml")));
		XMLPersistence.save(dover, file.getAbsolutePath(), "Windows-1251");
		return file;
	}

	public Dover getDover() {
		return dover;
	}
}
