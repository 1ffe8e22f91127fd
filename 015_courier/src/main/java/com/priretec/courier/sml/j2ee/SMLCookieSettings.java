package com.priretec.courier.sml.j2ee;

/**
 * RWD is the RandomAccessFile mode that writes file content through to the device on every update.
 */
public interface SMLCookieSettings {

	//Параметры второго уровня блокировок
	
	/** Идентификатор параметров 2-го уровня блокировки */
	public static final String MAIN_SMLCOOKIE_KEY = "SML.CookieFileName";
	
	/** Имя файла конфигурации 2-го уровня блокировки */
	public static final String SMLCOOKIE_CFG = "smlcookie.cfg";
	
	/** Имя сеcсии для синхронизации в сетевой версии */
	public static final String SESSION_UNIQ_ID = "sessionUniqId";
	
	/** Режим доступа на запись в файл */
	public static final String RWD = "rwd";
	
}
