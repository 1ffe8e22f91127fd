package com.priretec.courier.action.handlers;

/**
 * Обработчик для импорта подготовленного пакета с настройками абонента
 */
public class OrgPropertyImportActionFSS extends OrgPropertyImportActionBase {

	public void init() {
		// Digits, possibly none, then ".zip" in any letter case, e.g. "123.ZiP".
		FILE_NAME_PATTERN = "(\\d*)(\\.)(z|Z)(i|I)(p|P)";
	}
}
