package ru.priretec.courier.deploy.nalog.exchange;

import java.util.HashMap;

/**
 * Настройки импорта видов файлов по маске имени (регулярное выражение); getInstance - последняя
 * созданная карта.
 */
public class DocTypeXMLCfgMap extends HashMap<String, DocTypeXMLCfg> {
	private static DocTypeXMLCfgMap instance;

	public DocTypeXMLCfgMap() {
		instance = this;
	}

	public static DocTypeXMLCfgMap getInstance() {
		return instance;
	}
}
