package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.doc.ftype.FieldTypeTimestamp;

import java.text.DateFormat;

/**
 * Печатная версия представления DocPrintFieldView.
 * <p>
 * Класс PrintFieldViewTimestamp является представлением для полей типа
 * FieldType.Timestamp.
 * Данный класс использует форматировщик объектов, способный
 * производить преобразования данных даты и времени, находящихся в БД,
 * в форматы, заданные локалью.
 *
 */
public class PrintFieldViewTimestamp extends PrintFieldViewDate {
	/**
	 * Создать DocPrintFieldView для поля типа FieldType.Timestamp.
	 */
	public PrintFieldViewTimestamp() {
		// The default locale's date-time format is used until a pattern argument replaces it.
		// Values are parsed with the timestamp field type.
		super(new FieldTypeTimestamp(), DateFormat.getDateTimeInstance());
	}
}
