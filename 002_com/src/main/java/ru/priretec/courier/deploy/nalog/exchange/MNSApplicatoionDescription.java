/*
 * Builds a one-element XML document named описание, adds the КодНО and НомДок attributes only when
 * they are non-null and non-empty, and serializes it with JAXP to the file given to the
 * constructor.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Транспортное описание заявления налогоплательщика (TR_ZVLRPOK.xml): элемент "описание" с кодом
 * налогового органа и номером документа заявления (пустые не пишутся).
 */
public class MNSApplicatoionDescription {
	private final String codeNO;
	private final String numDocNP;
	private final File file;

	public MNSApplicatoionDescription(String codeNO, String numDocNP, File file) {
		this.codeNO = codeNO;
		this.numDocNP = numDocNP;
		this.file = file;
	}

	/**
	 * Пишет описание в файл (windows-1251) и возвращает этот файл.
	 */
	public File createAttach() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("описание");
		document.appendChild(root);
		// E.g. codeNO "" and numDocNP "12" give an element with only НомДок="12"; both empty give
		// a bare element.
		if (codeNO != null && codeNO.length() > 0)
			root.setAttribute("КодНО", codeNO);
		if (numDocNP != null && numDocNP.length() > 0)
			root.setAttribute("НомДок", numDocNP);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Both the declared encoding and the bytes written follow windows-1251; INDENT adds line
		// breaks to the output.
		transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(document), new StreamResult(file));
		return file;
	}
}
