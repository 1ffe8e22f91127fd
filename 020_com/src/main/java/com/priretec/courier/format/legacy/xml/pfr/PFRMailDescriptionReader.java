package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.format.legacy.fomat190r.PFRDocumentInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Класс для отражения данных, прочитанных из файла
 * с описанием письма.
 */
public class PFRMailDescriptionReader extends DefaultHandler implements PFRTags {
	private StringBuffer id = new StringBuffer();
	private StringBuffer fileName = new StringBuffer();
	private StringBuffer idMail = new StringBuffer();
	private boolean isIdTag = false;
	private boolean isFileNameTag = false;
	private boolean isIdMail = false;
	private List fileInfoList = new ArrayList();

	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
		String elementName = name.toLowerCase();

		if (elementName.equalsIgnoreCase("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430")) isIdTag = true;
		if (elementName.equalsIgnoreCase("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u041f\u0438\u0441\u044c\u043c\u0430")) isIdMail = true;
		if (elementName.equalsIgnoreCase("\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430")) isFileNameTag = true;
	}

	/**
	 * Every chunk up to the element's end tag is kept, as the parser may split one text node
	 * into several calls.
	 */
	public void characters(char ch[], int start, int length) throws SAXException {
		if (isIdMail) {
			idMail.append(ch, start, length);
		}
		if (isIdTag) {
			id.append(ch, start, length);
		}
		if (isFileNameTag) {
			fileName.append(ch, start, length);
		}
	}

	/**
	 * Runs on every end tag and clears the flags. An entry is added only once both id and file
	 * name are non-empty, and then both buffers are reset. An id with no file name stays buffered
	 * and pairs with the next file name found.
	 */
	public void endElement(String uri, String localName, String name) throws SAXException {
		isIdTag = isFileNameTag = isIdMail = false;
		if ((id.toString().length() == 0) || (fileName.toString().length() == 0)) return;

		// если дошли до конца описания одного документа
		fileInfoList.add(new PFRDocumentInfo(fileName.toString(), id.toString(), false));
		fileName = new StringBuffer();
		id = new StringBuffer();
	}

	public List getFileInfoList() {
		return fileInfoList;
	}

	/**
	 * Empty when no mail id element was seen. Several such elements are concatenated.
	 */
	public String getMailID() {
		return idMail.toString();
	}
}
