package com.priretec.courier.exchange.parser;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Обход элементов XML-файла отчетности: атрибуты в порядке документа в виде пар имя-значение.
 */
public class MNSXMLReader {

	/**
	 * Атрибут (тег) файла и его значение.
	 */
	public static class Pare {
		private final String name;
		private final String value;

		public Pare(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Сложить в list атрибуты элемента и всех вложенных в него элементов.
	 */
	static void readAttributes(Element element, List<Pare> list) {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			list.add(new Pare(a.getNodeName(), a.getNodeValue()));
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element)
				readAttributes((Element) children.item(i), list);
		}
	}
}
