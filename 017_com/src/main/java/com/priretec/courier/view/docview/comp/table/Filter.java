package com.priretec.courier.view.docview.comp.table;

import javax.swing.text.Document;

/**
 * FilteredDocument asks checkString before every insert. A false result drops the whole inserted
 * string.
 */
public interface Filter {

	/**
	 * Проверяет корректность расположения нового значения в старом
	 * @param oldValue предидущее значение поля
	 * @param offset позиция вставки
	 * @param value вставляемое значение
	 * @return true, если новое значение верно
	 */
	boolean checkString(String oldValue, int offset, String value) ;

	/**
	 * Устанавливает обработчик событий документа
	 * @param document документ
	 */
	void update(Document document);

}
