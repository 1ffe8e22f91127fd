package com.priretec.courier.view.attach;

import com.priretec.courier.app.Session;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBException;

import ru.priretec.core.Log;

public class ViewAttachVEDUPLPROTOCOL extends ViewXMLAttachToHTML {

	/** Строка запуска Cstart.bat */
	protected static final String CSTART_FOR_VEDUPLPROTOCOL_RUN = "\"" + System.getProperty("user.dir")
			+ "\\Cstart.bat\"";

	/**
	 * Only names ending in ".xml", in any case, are rendered as HTML through XSL. Every other file
	 * goes to an external application.
	 */
	public void execute() throws Exception {

		File attachFile = new File(parameter);
		if (!attachFile.getName().toLowerCase().endsWith(".xml")) {
			openWithDesctop(attachFile);
			return;
		}
		openAsHTML(attachFile);
	}

	/**
	 * Открытие с помощью внешнего приложения ("Общий вид" для файлов не .xml)
	 * 
	 * @param attachFile
	 *            - файл который надо открыть с помощью внешнего приложения
	 * @throws JAXBException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void openWithDesctop(File attachFile) throws JAXBException, IOException, InterruptedException {
		// A new process is built on each call. A JAXBException from its constructor is thrown
		// before the try below and so propagates to the caller.
		AttachProcessOpenWithDesktop attachProcessOpenWithDesktop = new AttachProcessOpenWithDesktop();
		attachProcessOpenWithDesktop.setParameter(attachFile.getAbsolutePath()); // устанавливаем файл
		try {
			attachProcessOpenWithDesktop.execute(); // пытаемся открыть с помощью десктопного приложения
		} catch (Exception ex) {
			// Reached only when execute itself throws. Its own launch and association errors are
			// handled inside it.
			Log.error("Ошибка просмотра файла вложения", ex);
			// если не получилось, то открываем файл через внешнюю программу просмотра
			execFile(CSTART_RUN, attachFile);
		}
	}

	/**
	 * Открытие "Общий вид" для файлов .xml
	 * 
	 * @param attachFile
	 *            - файл который нужно открыть
	 * @throws Exception
	 */
	private void openAsHTML(File attachFile) throws Exception {
		// получение настроек просмотра для текущей организации
		IViewXMLAttachToHTMLHolder iViewXMLAttachToHTMLHolder = getIViewXMLAttachToHTMLHolder(Session.getSession()
				.getCurrentOrg());
		// The view settings are those of the session's current organization. The XSL file is
		// chosen using acc.
		File xslPath = iViewXMLAttachToHTMLHolder.getXslPath(); // путь к шаблону
		File xslFile = iViewXMLAttachToHTMLHolder.getXSLFileName(acc); // определение имени xsl фала с учетом типа файла
		// трансформация 2 HTML и отображение в форме
		try {
			viewInForm(xslPath, attachFile, xslFile);
		} catch (Exception ex) {
			// If the HTML rendering fails, the same external viewer is used as for non-XML files.
			Log.error("Ошибка просмотра файла вложения", ex);
			// если не получилось, то открываем файл через внешнюю программу просмотра
			execFile(CSTART_RUN, attachFile);
		}
	}

}
