/*
 * Renders an XML attachment to HTML through an XSL stylesheet chosen by document type, then opens
 * the result with an external batch script. If rendering fails, it logs the error and hands the
 * original file to a script instead. execute builds the stylesheet path and calls viewInForm,
 * which checks that the path exists and calls transformXmlFile; that method writes to a fresh name
 * from getResultFile, and execFile launches the command.
 */
package com.priretec.courier.view;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import ru.priretec.core.Log;

public class ViewXMLToHTML {

	private File fileToOpen;
	private String docType;

	protected final static String CSTART_RUN
			= "\"" + System.getProperty("user.dir") + "\\Cstart1.bat\"";
	protected final static String ATTR_RUN
			= "\"" + System.getProperty("user.dir") + "\\xml.bat\"";

	public ViewXMLToHTML(File file, String docType) {
		fileToOpen = file;
		this.docType = docType;
	}

	public void execute() throws Exception {
		File xslPath = new File(System.getProperty("user.dir") + "\\Nalog\\XSL");
		// The stylesheet name is the lowercased document type, so "ABC" gives "abc.xsl" in the XSL
		// directory.
		File xslFile = new File(xslPath, docType.toLowerCase() + ".xsl");
		try {
			viewInForm(xslPath, fileToOpen, xslFile);
		} catch (Exception ex) {
			Log.error("Ошибка просмотра файла вложения", ex);
			// On any failure, a name ending in ".html" (in any case) goes to xml.bat and anything
			// else to Cstart1.bat; exceptions from these calls propagate.
			if (fileToOpen.getName().toLowerCase().endsWith(".html")) {
				execFile(ATTR_RUN, fileToOpen);
			} else {
				execFile(CSTART_RUN, fileToOpen);
			}
		}
	}

	protected void viewInForm(File xslPath, File file, File xslFile)
			throws Exception {
		if (!xslPath.exists()) {
			throw new Exception("Отсутствует путь: " + xslPath);
		}
		if (!xslFile.exists()) {
			throw new Exception("Отсутствует файл: " + xslFile);
		}
		File htmlFile = transformXmlFile(file, xslFile, xslPath);
		try {
			execFile(ATTR_RUN, htmlFile);
		} catch (Exception ex) {
			throw new Exception("Ошибка запуска программы просмотра файла", ex);
		}
	}

	public void execFile(String cmd, File newFile) throws IOException, InterruptedException {
		// экранируем спецсимволы командной строки Windows
		String cmdToExecute[] = {cmd, newFile.getAbsolutePath().replaceAll(
				"([|&><^])", "^$1")};
		// The process is started without waiting for it to finish.
		Runtime.getRuntime().exec(cmdToExecute);
	}

	public File transformXmlFile(File file, File xslSaxon, File xslPath) throws Exception {
		File resultFile = getResultFile(xslPath);

		//создаем трансфорфер;
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer(new StreamSource(xslSaxon));
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		// The parser won't load external entities or an external DTD named in the XML.
		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		XMLReader reader = parserFactory.newSAXParser().getXMLReader();
		SAXSource source = new SAXSource(reader, new InputSource(file.toURI().toString()));
		transformer.transform(source, new StreamResult(resultFile));

		// The file is removed only when the JVM exits normally.
		resultFile.deleteOnExit();
		return resultFile;
	}

    /**
     * Метод возвращает файл в который должен быть преобразован тдокумент
     */
	public static File getResultFile(File xslPath) {
		int index = 1;
		File resultFile;
		do {
			// Tries result1.html, result2.html and so on, returning the first name that doesn't
			// exist yet.
			resultFile = new File(xslPath, "result" + (index++) + ".html");
		} while (resultFile.exists());
		return resultFile;
	}

}
