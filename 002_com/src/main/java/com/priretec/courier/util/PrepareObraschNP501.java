/*
 * Writes a small XML file with root Файл holding ИдФайл, a Документ child holding ДатаДок, and an
 * ОбращИнф child holding Тема. Under ОбращИнф, Прил lists each enclosure name as a НаимПрил text
 * element. Values come from the parameters map through param; the constructor only stores its
 * arguments, and prepareFile builds and writes the whole document in one call.
 */
package com.priretec.courier.util;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.priretec.core.xml.Dom;

/**
 * Файл обращения налогоплательщика (вложение MNS_OBRNP, CreateAttObrNP): ИдФайл, дата документа, тема и
 * список приложенных файлов (Прил: КолФайл и НаимПрил) - то, что читают ObrNP501, AddEnclosureForObrNP и
 * CopyReference. Параметры - CreateAttION501.prepareParametersAsMap.
 */
public class PrepareObraschNP501 {
	private Map<String, Object> parameters;
	private File file;
	private List<String> enclosureNames;

	public PrepareObraschNP501(Map<String, Object> parameters, File file, List<String> enclosureNames) {
		this.parameters = parameters;
		this.file = file;
		this.enclosureNames = enclosureNames;
	}

	private String param(String name) {
		Object value = parameters.get(name);
		// A missing or null parameter becomes an empty string, so each attribute is always
		// written, possibly empty.
		return value == null ? "" : value.toString();
	}

	public void prepareFile() throws Exception {
		Document doc = Dom.create();
		Element root = doc.createElement("Файл");
		root.setAttribute("ИдФайл", param("ИдФайл"));
		doc.appendChild(root);
		Element document = doc.createElement("Документ");
		document.setAttribute("ДатаДок", param("ДатаДок"));
		root.appendChild(document);
		Element obraschInf = doc.createElement("ОбращИнф");
		obraschInf.setAttribute("Тема", param("Тема"));
		document.appendChild(obraschInf);
		Element pril = doc.createElement("Прил");
		// КолФайл is the list size, e.g. three names give 3 and three НаимПрил in list order; an
		// empty list gives 0 and no НаимПрил.
		pril.setAttribute("КолФайл", String.valueOf(enclosureNames.size()));
		obraschInf.appendChild(pril);
		for (String name : enclosureNames) {
			Element naimPril = doc.createElement("НаимПрил");
			naimPril.appendChild(doc.createTextNode(name));
			pril.appendChild(naimPril);
		}
		Dom.write(doc, file);
	}
}
