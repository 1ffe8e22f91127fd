package ru.priretec.courier.deploy.nalog.exchange.infill;

import org.w3c.dom.NodeList;

/**
 * Поле документа, класс процедуры, вычисляющей его значение, и параметры этой процедуры
 * (элементы infill_parameter настройки заполнения).
 */
public class DocFieldHolder {

	public String docField;

	private final String className;

	private final NodeList elements;

	public DocFieldHolder(String docField, String className, NodeList elements) {
		this.docField = docField;
		this.className = className;
		this.elements = elements;
	}

	public String getClassName() {
		return className;
	}

	public NodeList getElements() {
		return elements;
	}
}
