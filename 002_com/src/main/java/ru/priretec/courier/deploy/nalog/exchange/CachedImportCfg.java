package ru.priretec.courier.deploy.nalog.exchange;

import java.util.HashMap;

/**
 * Настройки импорта по маскам имен файлов, сохраненные под именем импорта. Одна карта на программу.
 */
public class CachedImportCfg extends HashMap<String, DocTypeXMLCfgMap> {
	private static final CachedImportCfg instance = new CachedImportCfg();

	public static CachedImportCfg getInstance() {
		return instance;
	}
}
