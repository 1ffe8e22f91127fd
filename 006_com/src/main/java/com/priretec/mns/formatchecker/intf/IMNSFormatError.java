package com.priretec.mns.formatchecker.intf;

/**
 * Интерфейс ошибки разбора
 */
public interface IMNSFormatError {

	/**
	 * Код ошибки
	 */
	public String getErrorCode();

	/**
	 * Описание ошибки
	 **/
	public String getErrorDesc();

	/**
	 * Номер строки, в которой найдена ошибка
	 */
	public int getErrorLine();

	/**
	 * Номер колонки
	 **/
	public int getErrorCol();

	/**
	 * Реквизит, к которому относится ошибка
	 */
	public String getRequisite();

	/** Является ли ошибка критической */
	public boolean isCrytical();

	/** Задать признак критичности */
	public void setCritical(boolean isCritical);
}
