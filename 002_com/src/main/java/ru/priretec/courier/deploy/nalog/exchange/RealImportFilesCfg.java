package ru.priretec.courier.deploy.nalog.exchange;

import java.util.HashMap;

/**
 * Настройки импорта выбранных файлов: имя файла - настройка вида файлов, маске которого оно
 * соответствует. Один список на программу.
 */
public class RealImportFilesCfg extends HashMap<String, DocTypeXMLCfg> {
	private static final RealImportFilesCfg instance = new RealImportFilesCfg();

	public static RealImportFilesCfg getInstance() {
		return instance;
	}
}
