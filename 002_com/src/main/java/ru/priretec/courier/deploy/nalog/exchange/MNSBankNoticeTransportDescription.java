/*
 * Writes a small XML transport description for a bank notice to a file the caller chooses. The
 * constructor only stores the three attribute values and the target file. createAttach builds a
 * DOM whose single root element gets each attribute through set, then serializes the tree with
 * indentation. The attribute names come from constants on MNSBankNoticeImport.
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
 * Транспортное описание уведомления банка (TR_FVBG.xml): элемент "описание" с атрибутами
 * уведомления - код налогового органа, номер уведомления и номер гарантии (пустые не пишутся).
 */
public class MNSBankNoticeTransportDescription {
	private final String codeNO;
	private final String numUved;
	private final String numGarantee;
	private final File file;

	public MNSBankNoticeTransportDescription(String codeNO, String numUved, String numGarantee, File file) {
		this.codeNO = codeNO;
		this.numUved = numUved;
		this.numGarantee = numGarantee;
		this.file = file;
	}

	/**
	 * Пишет описание в файл (windows-1251) и возвращает этот файл.
	 */
	public File createAttach() throws Exception {
		// A fresh document is built on every call, so a repeated call writes the same content
		// again rather than adding to earlier output.
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("описание");
		document.appendChild(root);
		set(root, MNSBankNoticeImport.CODE_NO_ATTR, codeNO);
		set(root, MNSBankNoticeImport.NUM_UVED_ATTR, numUved);
		set(root, MNSBankNoticeImport.NUM_GARANTEE_ATTR, numGarantee);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(document), new StreamResult(file));
		return file;
	}

	private static void set(Element element, String name, String value) {
		// A null or zero-length value adds no attribute. For example, a null numGarantee gives a
		// root with two attributes instead of an empty third one.
		if (value != null && value.length() > 0)
			element.setAttribute(name, value);
	}
}
