package com.priretec.courier.view.docview.form.field;

/**
 * Печатная версия представления DocPrintFieldView.
 * <p>
 * Представление для полей такого типа полностью совпадает
 * с представлением для полей типа LongChar.
 *
 * @see         ArgumentSet
 * @see         DocTextView
 */
public class PrintFieldViewLongString extends PrintFieldViewLongChar {

	/**
	 * Создать DocPrintFieldView для поля типа LongString.
	 */
	public PrintFieldViewLongString() {
	}
}
