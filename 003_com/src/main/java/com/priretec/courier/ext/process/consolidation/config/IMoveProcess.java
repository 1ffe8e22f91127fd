package com.priretec.courier.ext.process.consolidation.config;

/**
 * Описывает параметры перемещения
 *
 */
public interface IMoveProcess {
	/**
	 * Получить код состояния перемещения
	 * @return - код состояния или 0, если состояние не задано
	 */
	public int getState();
	
	/**
	 * Получить алисат папки перемещения
	 * @return - алиас или null, если алиас не указан
	 */
	public String getFolderAliase();
	
	/**
	 * Признак отсутствия алиаса папки
	 * @return - true, если алиас папки не задан
	 */
	public boolean isFolderNull();
	
	/**
	 * Признак отсутстсвия кода состояния
	 * @return - true, если код состояния не задан
	 */
	public boolean isStateNull();

	/**
	 * Скрипт для выполнения перед перемещением
	 * @return - скрипт перед перемещением
	 */
	public String getScript();


}
