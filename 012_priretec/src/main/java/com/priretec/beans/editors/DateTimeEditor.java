/*
 * Edits a date and time through a DateField. The pattern is day.month.year followed by 24-hour
 * hours:minutes:seconds, for example 31.12.1999 23:59:05, and MIN_YEAR is passed to the field as
 * its lower year limit.
 */
package com.priretec.beans.editors;

import com.priretec.ui.Messages;
import com.priretec.ui.field.DateField;

import java.awt.Component;
import java.beans.PropertyEditorSupport;
import java.util.Date;

public class DateTimeEditor extends PropertyEditorSupport {
	public static final int MIN_YEAR = 1800;

	private DateField editor = new DateField("dd.MM.yyyy HH:mm:ss"); //$NON-NLS-1$

	public DateTimeEditor() {
		editor.setToolTipText(Messages.getString("DateTimeEditor.dateFieldToolTip")); //$NON-NLS-1$
		editor.setMinYear(MIN_YEAR);
	}
    @Override
	public boolean supportsCustomEditor() {
		return true;
	}
    @Override
	public Component getCustomEditor() {
		return editor;
	}
    @Override
	public void setValue(Object value) {
		// Other values are shown through toString; null clears the field. No change
		// event is fired.
		if (value instanceof Date) {
			editor.setDate((Date) value);
		} else if (value != null) {
			editor.setText(value.toString());
		} else {
			editor.setText(""); //$NON-NLS-1$
		}
	}
    @Override
	public Object getValue() {
		// Nothing is kept in the superclass; the value always comes back from the field, so it
		// follows what the user has typed.
		return editor.getDate();
	}
}
