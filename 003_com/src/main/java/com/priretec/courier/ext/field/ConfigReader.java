/*
 * Builds the list of field defaults to offer for clearing, from an XML file named by the session
 * configuration property ConfigClearDefaultFields. read turns each "field" element's name, doctype
 * and default attributes into one InfoFieldDefault, and getInfoList returns the list it filled.
 */
package com.priretec.courier.ext.field;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ConfigReader {

	private List<InfoFieldDefault> infoList = new ArrayList<InfoFieldDefault>();
	
	void read() throws Exception {
		String xmlFileName = Session.getSession().getConfig().getProperty("ConfigClearDefaultFields");
		// An unset or empty property is not an error: read returns, the list stays empty, and the
		// caller sees size zero.
		if (xmlFileName == null || xmlFileName.length() == 0)
			return;
		Document xdoc = DOMTools.createDocument(false, new File(xmlFileName));
		NodeList xList = xdoc.getElementsByTagName("field");
		int size = xList.getLength();
		for (int i = 0; i < size; i++) {
			Element xNode = (Element)xList.item(i);
			String name = xNode.getAttribute("name");
			String type = xNode.getAttribute("doctype");
			String value = xNode.getAttribute("default");
			DocType docType = DocType.getTypeForSystem(type);
			InfoFieldDefault info;
			// DOM getAttribute yields an empty string for an absent attribute, so a missing or
			// empty default attribute falls to the two-argument constructor.
			if (value.length() == 0)
				info = new InfoFieldDefault(docType, name);
			else
				info = new InfoFieldDefault(docType, name, value);
			infoList.add(info);
		}
	}

	List<InfoFieldDefault> getInfoList() {
		return infoList;
	}
	
}
