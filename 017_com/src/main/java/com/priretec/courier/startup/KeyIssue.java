package com.priretec.courier.startup;

/**
 * Проблема в файле ключей.
 */
public class KeyIssue {
	
	// Короткое описание проблемы в файле ключей
	private String keyName;
	
	// Подробное описание проблемы
	private String message;
	
	/**
	 * Конструктор.
	 * 
	 * @param _keyName короткое описание проблемы
	 * @param _message подробное описание
	 */
	KeyIssue(String _keyName, String _message) {
		// There are no setters, so both values stay fixed after construction.
		keyName = _keyName;
		message = _message;
	}
	
	/**
	 * Короткое описание проблемы в файле клюей.
	 * 
	 * @return короткое описание проблемы в файле ключей
	 */
	public String getKeyName() {
		// Returned as given. It may be null if the constructor received null.
		return keyName;
	}
	
	/**
	 * Подробное описание проблемы.
	 * 
	 * @return подробное описание проблемы
	 */
	public String getMessage() {
		return message;
	}
}
