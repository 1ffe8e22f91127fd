package com.priretec.ui;

import java.awt.Component;
import java.beans.PropertyEditorSupport;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Редактор свойства-даты: поле ввода с кнопкой календаря
 * ({@link CalendarCustomEditor}), формат dd.MM.yyyy.
 */
public class CalendarEditor extends PropertyEditorSupport {

	private DateFormat format;
	private final CalendarCustomEditor editor;

	public CalendarEditor() {
		super();
		format = new SimpleDateFormat("dd.MM.yyyy");
		format.setLenient(false);
		editor = new CalendarCustomEditor(this);
	}

	/**
	 * The date is kept as text in the custom editor and parsed back by getValue, so the time of
	 * day is not kept.
	 */
	public void setValue(Object value) {
		editor.setDate((Date) value);
		firePropertyChange();
	}

	public Object getValue() {
		return editor.getDate();
	}

	public String getAsText() {
		Date date = (Date) getValue();
		return date == null ? "" : format.format(date);
	}

	public void setAsText(String text) throws IllegalArgumentException {
		try {
			setValue(text == null || text.length() == 0 ? null : format.parse(text));
		} catch (ParseException exc) {
			throw new IllegalArgumentException(exc.getMessage());
		}
	}

	public String getJavaInitializationString() {
		return "";
	}

	public Component getCustomEditor() {
		return editor;
	}

	public boolean supportsCustomEditor() {
		return true;
	}

	public DateFormat getFormat() {
		return format;
	}
}
