package ru.priretec.gz.tools.exchange.ks;

import java.util.Properties;

/**
 * Конфигурация сервиса обмена с казначейством.
 *
 */
public class KSConfig {
	/** The config. */
	private static Properties config;

	/**
	 * Возвращает конфигурацию.
	 *
	 * @return the config
	 */
	public static Properties getConfig() {
		return config;
	}

	/**
	 * Устанавливает конфигурацию.
	 *
	 * @param config the config to set
	 */
	public static void setConfig(Properties config) {
		// Holds one configuration shared by all KS classes. The KSExchange constructor sets it, so
		// getConfig returns null before that.
		KSConfig.config = config;
	}
}
