package ru.priretec.courier.deploy.util;

import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.util.MNSUtils;

import java.io.File;

import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;

/**
 * Сведения XML-файла заявления налогоплательщика: номер документа (НомДок) и, если файл подписан
 * уполномоченным представителем, его данные для доверенности.
 */
public class ApplicationHelper {
	private final File file;
	private final MNSXMLParser parser;

	public ApplicationHelper(File file) throws Exception {
		this.file = file;
		parser = new MNSXMLParser(file);
		parser.parse();
	}

	public String getNumDocNP() {
		return parser.getParam("НомДок");
	}

	/**
	 * ИНН, КПП и ФИО представителя с кодом конечного получателя из имени файла; null - файл
	 * подписан не представителем.
	 */
	public ReportFileProperty getReportFileProp() {
		if (parser.getLastNameUP() == null)
			return null;
		return new ReportFileProperty(parser.getINN(), parser.getKPP(), parser.getFirstNameUP(), parser.getLastNameUP(),
				parser.getOtchestvoUP(), MNSUtils.getNO2CodeFromFileName(file.getName()));
	}
}
