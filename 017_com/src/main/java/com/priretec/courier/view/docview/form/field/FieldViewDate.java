/*
 * Shows a date document field in a date text field. A FieldTypeDate converts between the stored
 * string form and Date. A DateFormat built from the field arguments controls how the date is
 * displayed and parsed, and the same format is handed to the date field. Content is converted back
 * to the stored form only when the date check on the text field passes and the format parses the
 * whole text. Otherwise the raw text is returned.
 */
package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.doc.ftype.FieldTypeDate;
import com.priretec.courier.stdproc.check.CorrectDateGUIController;
import com.priretec.courier.view.docview.comp.FocusableDateField;
import com.priretec.courier.view.docview.comp.FocusableTextField;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class FieldViewDate extends FieldViewChar {
	
	private DateFormat format;
	
	protected FieldTypeDate fieldType;
	
	public FieldViewDate() {
		// The superclass constructor has already run createField below, so the text field here is
		// a FocusableDateField and the cast holds.
		fieldType = createFieldType();
		FocusableDateField focusableDateField = (FocusableDateField) txtfield;
		focusableDateField.setFormat(fieldType.getFormat());
	}
	
	protected FocusableTextField createField() {
		return new FocusableDateField();
	}
	
	protected FieldTypeDate createFieldType() {
	    return new FieldTypeDate();
	}
	
	/**
	 * Uses the default-style date format of the default locale.
	 */
	protected DateFormat createDefaultFormat() {
	    return DateFormat.getDateInstance();
	}
	
	private DateFormat createFormat(String pattern) {
		DateFormat df;
		if (pattern != null && pattern.length() != 0)
			 df = new SimpleDateFormat(pattern);
		else df = createDefaultFormat();
		
		// Non-lenient parsing rejects out-of-range dates such as day 32 instead of rolling them
		// into the next month.
		df.setLenient(false);
		return df;
	}
	
	public String getContent() {
		String text = txtfield.getText();
		boolean dateIsCorrect = dateIsCorrect();
		if (!dateIsCorrect) return text;
		DateFormat df = getPattern();
		ParsePosition parsePosition = new ParsePosition(0);
		Date date = df.parse(text, parsePosition);
		// A trailing unparsed part means the text is kept as typed and not converted.
		if (parsePosition.getIndex() != text.length()) return text;
		return fieldType.object2String(date);
	}
	
	public boolean dateIsCorrect() {
		return CorrectDateGUIController.checkCorrectnessIfDateField(txtfield);
	}
	
	public void setContent(String val) {
		try {
			// An empty value, or one that fails conversion or formatting, is shown as given. Until
			// setArguments has built a format, getPattern returns null and the raw value is shown.
			// Either way the date field reformats afterwards.
			if (val.length() == 0) throw new Exception();
			Date date = (Date)fieldType.string2Object(val);
			DateFormat df = getPattern();
			txtfield.setText(df.format(date));
		} catch (Exception exc) { txtfield.setText(val); }
		txtfield.format();
	}
	
	public void setArguments(ArgumentSet argSet) {
		columns = argSet.getViewSize().width;
		format  = createFormat(argSet.getPattern());
		length  = argSet.getLen();
		formatField();
	}
	
	public void setArguments(Vector args) {
		String pattern = null;
		int size = args.size();
		try {
			// The cases fall through: index 2 is columns, index 1 the pattern and index 0 the
			// length. With fewer than two arguments the pattern stays null, so the default format
			// is used.
			switch (size) {
				case 3 : columns = Integer.parseInt((String)args.elementAt(2));
				case 2 : pattern = (String)args.elementAt(1);
				case 1 : length  = Integer.parseInt((String)args.elementAt(0));
				case 0 : break;
				default : throw new IllegalArgumentException("Неверное количество аргументов поля Date: " + size);
			}
			format = createFormat(pattern);
			formatField();
		}
		catch (NumberFormatException exc) {
			String message = "Неверные аргументы поля Date: ";
			for (int i = 0; i < size; i++) {
				message += (String)args.elementAt(i);
				if (i < size - 1) message += ", ";
			}
			throw new IllegalArgumentException(message);
		}
		catch (IllegalArgumentException exc) { throw exc; }
	}
	
	protected void formatField() {
		// The date field receives the same DateFormat that getContent and setContent use, so
		// display and parsing agree.
		super.formatField();
		((FocusableDateField)txtfield).setPattern(getPattern());
	}
	
	protected DateFormat getPattern() { return format; }
	
}
