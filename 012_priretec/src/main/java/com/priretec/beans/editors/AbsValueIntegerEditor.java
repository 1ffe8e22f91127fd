/*
 * Parses property text as an int and stores its absolute value, so "-7" is kept as 7; null or
 * empty text clears the value, and getAsText shows a null value as an empty string.
 */
package com.priretec.beans.editors;

import java.beans.PropertyEditorSupport;

/**
 * Редактор, преобразует все входящие int (Integer), 
 * в положительные значения
 * 
 */
public class AbsValueIntegerEditor extends PropertyEditorSupport {

	@Override
	public String getAsText() {
		Object value = getValue();
		return value != null ? ((Integer) value).toString() : "";
	}

	@Override
	public void setAsText(String text) throws java.lang.IllegalArgumentException {
		if (text == null || text.length() == 0) {
			setValue(null);
			return;
		}

		Integer integerObject = Integer.valueOf(text);
		int integer = Math.abs(integerObject.intValue());
		// Math.abs(Integer.MIN_VALUE) is still negative, so "-2147483648" is the one input that
		// reaches this throw.
		if (integer < 0) {
			throw new NumberFormatException("Value has no positive int magnitude: " + text);
		}
		setValue(new Integer(integer));
	}
}
