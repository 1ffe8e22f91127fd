package com.priretec.beans.editors;

import java.beans.PropertyEditorSupport;

/**
 * Редактор для класса java.lang.Integer.
 * Пустая строка задает значение null.
 */
public class IntegerEditor extends PropertyEditorSupport {

	@Override
	public String getAsText() {
		Object value = getValue();
		return value != null ? value.toString() : "";
	}

	@Override
	public void setAsText(String text) throws java.lang.IllegalArgumentException {
		// Any text other than empty must parse as an int, or a NumberFormatException is thrown.
		if (text == null || text.trim().length() == 0) {
			setValue(null);
			return;
		}
		setValue(Integer.valueOf(text.trim()));
	}
}
