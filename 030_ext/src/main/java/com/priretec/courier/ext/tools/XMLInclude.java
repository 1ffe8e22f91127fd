/*
 * Resolves an include reference. It reads the name and file attributes of the given element and
 * returns the element with the requested tag and the same name attribute. That element is looked
 * up in the named external XML file or, without a file attribute, in the include's own document.
 * The overloads turn a path into a file, a file into a parsed document, and a document into its
 * root element.
 */
package com.priretec.courier.ext.tools;

import com.priretec.util.xml.DOMTools;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Поиск вставок XML по имени тега и атрибуту name, в текущем или внешнем файле
 */
public class XMLInclude {

	private static String ATTR_NAME = "name";
	private static String ATTR_FILE = "file";


	/**
	 * Загрузить вставку из XML
	 * @param xInclude заголовок как указан в тегах
	 * @param nameTag имя тега искомого
	 * @return  элемент описывающий вставку
	 * @throws Exception ошибка
	 */
	public Element loadInclude(Element xInclude, String nameTag)throws Exception {
		Element xCreator;
		String name = xInclude.getAttribute(ATTR_NAME);
		String file = xInclude.getAttribute(ATTR_FILE);

		// An empty file attribute, which DOM returns for a missing one, selects the current
		// document.
		if (file != null && file.length() > 0)
			xCreator = seekDocumentInfo(nameTag, name, file);
		else
			xCreator = seekDocumentInfo(nameTag, name, xInclude.getOwnerDocument());
		return xCreator;
	}


	private Element seekDocumentInfo(String nameTag, String nameInclude, String xmlFile) throws Exception {
		 return seekDocumentInfo(nameTag, nameInclude, new File(xmlFile));
	}

	private Element seekDocumentInfo(String nameTag, String nameInclude, File xmlFile) throws Exception {
		Document xdoc = DOMTools.createDocument(false, xmlFile);
		return seekDocumentInfo(nameTag, nameInclude, xdoc);
	}

	private Element seekDocumentInfo(String nameTag, String nameInclude, Document xdoc) throws Exception {
		return seekDocumentInfo(nameTag, nameInclude, xdoc.getDocumentElement());
	}

	/**
	 * Only direct children of the root are checked, and the first element whose tag and name both
	 * match exactly is returned; the result is null when none does.
	 */
	private Element seekDocumentInfo(String nameTag, String nameInclude, Element xnode) throws Exception {
		NodeList xlist = xnode.getChildNodes();
		int n = xlist.getLength();

		for (int i=0; i < n; i++) {
			Node xChild = xlist.item(i);
			if ((xChild.getNodeType() == Node.ELEMENT_NODE)
			&& (xChild.getNodeName().equals(nameTag))
			&& (((Element)xChild).getAttribute(ATTR_NAME).equals(nameInclude)))
				return (Element) xChild;
		}
		return null;
	}

}
