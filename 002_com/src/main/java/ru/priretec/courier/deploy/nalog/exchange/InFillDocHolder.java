package ru.priretec.courier.deploy.nalog.exchange;

import org.w3c.dom.NodeList;

/**
 * Процедура заполнения полей документа из настройки импорта (элемент infillfield или infillinfo):
 * имя, класс процедуры и ее параметры (элементы parameter).
 */
public class InFillDocHolder {
	private final String name;
	private final String className;
	private final NodeList elements;

	public InFillDocHolder(String name, String className, NodeList elements) {
		this.name = name;
		this.className = className;
		this.elements = elements;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public NodeList getElements() {
		return elements;
	}
}
