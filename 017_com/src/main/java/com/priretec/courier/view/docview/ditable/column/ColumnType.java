package com.priretec.courier.view.docview.ditable.column;

/**
 * Тип колонки для залечки значения индекса.
 */
public interface ColumnType {
	/**
	 * Only CT_INDEX is negative; the other values run consecutively from 0 to 10.
	 */
	static final int CT_INDEX = -1;
	/**
	 * Флаг наличия вложения в документе.
	 */
	static final int CT_ATTACH_STATE = 0;
	/**
	 * Флаг наличия электронной подписи.
	 */
	static final int CT_SIGN_STATE = 1;
	/**
	 *  Флаг документа, подготовленного к печати форм.
	 */
	static final int CT_PRINT_STATE = 2;
	/**
	 * Флаг документа, подготовленного для экспорта.
	 */
	static final int CT_EXPORT_STATE = 3;
	/**
	 * Флаг документа, подготовленного для импорта.
	 */
	static final int CT_IMPORT_STATE = 4;
	/**
	 * Путь папки расположения документа
	 */
	static final int CT_FOLDER_PATH = 5;
	/**
	 * В работе возле документа СМЛ почты.
	 */
	static final int CT_WORKING_SML = 6;
	/**
	 * Проверка документа.
	 */
	static final int CT_CHECK_STATE = 7;

// Info
	static final int CT_FIELD_INFO = 8;
	static final int CT_ATTR_INFO = 9;
	static final int CT_RESULT_INFO = 10;

}
