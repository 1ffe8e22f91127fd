package com.priretec.courier.ext.tools.dictionary;

/**
 * Интерфейс для настроек очистки документа по правилам.
 */
interface Clear
{
	/**
	 * ClearDoc calls this on every child tuning that implements the interface.
	 */
	public void clear();
}
