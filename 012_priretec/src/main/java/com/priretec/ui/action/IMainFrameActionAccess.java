package com.priretec.ui.action;

import com.priretec.util.ConfigProp;

import java.sql.DatabaseMetaData;

/**
 * Extends IActionAccess with main configuration, the about window and database metadata.
 */
public interface IMainFrameActionAccess extends IActionAccess {
	/**
	 * Метод доступа к main-настройкам
	 */
	public ConfigProp getMainConfig();
	/**
	 * Метод для показа окна о программе
	 */
	public void showAbout();
	/**
	 * Метод доступа к DatabaseMetaData
	 */
	public DatabaseMetaData getMainDBInfo();

}
