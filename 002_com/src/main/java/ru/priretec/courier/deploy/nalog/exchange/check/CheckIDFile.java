/*
 * Rejects a document whose ИдФайл is blank or already registered; IdFile.getID returning anything
 * but -1 means an earlier import, and null means pass.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import ru.priretec.courier.deploy.util.IdFile;

public class CheckIDFile extends AbstractCheck {

	public CheckIDFile() {
	}

	@Override
	public String check() throws Exception {
		String idFile = parser.getMNSDocument().getIdFile();

		if (idFile == null || idFile.trim().isEmpty())
			return "Неверно заполнено значение параметра ИдФайл в файле отчетности";
		else
			return (IdFile.getID(idFile) == -1) ? null : "Файл с ИдФайла: " + idFile
					+ " импортировался ранее.";
	}

}
