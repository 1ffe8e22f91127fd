package com.priretec.courier.doc;

/**
 * Названия атрибутов документа
 * <p>
 * Names of the document attributes
 */
public enum DocAttributes
{
	/**
	 * Идентификатор документа
	 * <p>
	 * An identifier of the document
	 */
	id,
	/**
	 * Содержимое документа
	 * <p>
	 * The contents of the document
	 */
	content,

	/**
	 * Папка для хранения документа
	 * <p>
	 * A folder for storing the document
	 */
	folder,
	/**
	 * Состояние документа
	 * <p>
	 * The document state
	 */
	state,
	/**
	 * Причина состояния
	 * <p>
	 * The reason for the state
	 */
	stateReason,
	/**
	 * name() and valueOf() use the spelling as written, so renaming a constant changes the string
	 * it matches.
	 */
	org,
	dbCreatorID,
	/**
	 * Дата архивации
	 * <p>
	 * A date the document was archived
	 */
	archDate,
	/**
	 * Имя документа
	 * <p>
	 * The name of the document
	 */
	name,
	/**
	 * Признак контроля за документом
	 * <p>
	 * A sign of the document control
	 */
	checked,
	/**
	 * Дата проверки документа
	 * <p>
	 * A date of the document check
	 */
	lastCheckDate,
	/**
	 * Признак связи с документом
	 * <p>
	 * A sign of linking with the document
	 */
	linked,
	/**
	 * Признак наличия присоединений
	 * <p>
	 * A sign of the attachments in existence
	 */
	containsAttaches,
	/**
	 * Признак печати
	 * <p>
	 * A sign of printing
	 */
	printed,
	/**
	 * Дата последней печати
	 * <p>
	 * The date of the document last print
	 */
	lastPrintDate,
	/**
	 * Признак экспорта
	 * <p>
	 * A sign of exportation
	 */
	exported,
	/**
	 * Дата последнего экспорта
	 * <p>
	 * The date of the last exportation
	 */
	lastExportDate,
	/**
	 * Признак импорта
	 * <p>
	 * A sign of importation
	 */
	imported,
	/**
	 * Признак подписи
	 * <p>
	 * A sign of signing
	 */
	signed,
	allSigned,

	sealed,

	/**
	 * Владелец документа
	 * <p>
	 * An owner of the document
	 */
	owner,
	/**
	 * Признак приведения в режим "только чтение"
	 * <p>
	 * A sign of changing the document to Read Only mode
	 */
	readOnly,
	/**
	 * Получатели документа
	 * <p>
	 * The document destinations
	 */
	destinations,
	/**
	 * Дата создания документа
	 * <p>
	 * The document creation date
	 */
	createDate,
	/**
	 * Дата регистрации документа
	 * <p>
	 * The date of the document registration
	 */
	registerDate,
	/**
	 * Дата последнего обновления документа
	 * <p>
	 * The date of the document last update
	 */
	lastModifyDate,
	/**
	 * Признак блокировки
	 * <p>
	 * The sign of lock
	 */
	locked,
	/**
	 * Признак наличия документа в БД
	 * <p>
	 * A sign existence of the document in the DB
	 */
	exist,
	/**
	 * valueOf accepts only the spelling docReaded exactly as written here.
	 */
	docReaded,
	/**
	 * Appending a constant after this one keeps the other ordinals. Inserting one earlier shifts
	 * every ordinal after it.
	 */
	receivePacket
}
