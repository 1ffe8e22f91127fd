package ru.priretec.courier.deploy.nalog.exchange;

import org.w3c.dom.NodeList;

/**
 * Проверка файла из настройки импорта (элемент check): имя, вид сообщения об ошибке (YES - только
 * сообщение, иначе вопрос "продолжить?"), класс CheckProcedure и его параметры (элементы parameter).
 */
public class CheckHolder {
	private final String name;
	private final String messageType;
	private final String className;
	private final NodeList checkElement;

	public CheckHolder(String name, String messageType, String className, NodeList checkElement) {
		this.name = name;
		this.messageType = messageType;
		this.className = className;
		this.checkElement = checkElement;
	}

	public String getName() {
		return name;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getClassName() {
		return className;
	}

	public NodeList getCheckElement() {
		return checkElement;
	}
}
