package com.priretec.courier.view.docview.form.field;

/**
 * Класс FieldViewexNumeric является представлением для полей типа
 * FieldType.Numeric.
 *
 * @see         ArgumentSet
 */
public class FieldViewexNumeric extends FieldViewNumeric {
	/**
	 * Создать DocFieldView для Numeric поля.
	 */
	public FieldViewexNumeric() {
	}
}
