package ru.priretec.courier.deploy.nalog.exchange;

import org.w3c.dom.NodeList;

/**
 * Процедура заполнения таблицы документа из настройки импорта (элемент infilltable): имя,
 * таблица, класс процедуры и ее параметры (элементы parameter).
 */
public class InFillDocTableHolder {
	private final String name;
	private final String tableName;
	private final String className;
	private final NodeList elements;

	public InFillDocTableHolder(String name, String tableName, String className, NodeList elements) {
		this.name = name;
		this.tableName = tableName;
		this.className = className;
		this.elements = elements;
	}

	public String getName() {
		return name;
	}

	public String getTableName() {
		return tableName;
	}

	public String getClassName() {
		return className;
	}

	public NodeList getElements() {
		return elements;
	}
}
