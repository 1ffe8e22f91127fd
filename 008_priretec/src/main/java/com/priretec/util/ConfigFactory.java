/*
 * Picks the configuration file name from system properties, preferring courierCfg over mainCfg and
 * falling back to courier.cfg, and builds a ConfigProp from it. A ConfigProp set through
 * setDefaultConfig is kept in a static field for shared access and stays null until that call.
 */
package com.priretec.util;

import java.io.IOException;
import java.util.Properties;

public  class ConfigFactory {
	private static final String DEF_CFG_NAME = "courier.cfg";
	private static final String APP_KEY = "courierCfg";
	private static final String DEF_KEY = "mainCfg";

	private static ConfigProp defaultConfig;
	
	public static void setDefaultConfig(ConfigProp cfg) {
		defaultConfig = cfg;
	}

	public static ConfigProp getDefaultConfig() {
		return defaultConfig;
	}
	
	public static String getConfigFileName() {
		String cfgName;
		Properties config = System.getProperties();

		if (config.containsKey(APP_KEY)) {
			cfgName = System.getProperty(APP_KEY);			
		} else if (config.containsKey(DEF_KEY)) {
			cfgName = System.getProperty(DEF_KEY);		
		} else {
			cfgName = DEF_CFG_NAME;
		}
		return cfgName;
	}
	
	public static ConfigProp loadConfig() throws IOException {
		return new ConfigProp(getConfigFileName());
	}
	
	public static ConfigProp loadConfig(String file) throws IOException {
		return new ConfigProp(file);
	}
}
