/*
 * Edits a SimpleDateFormat as its pattern text. setValue writes toPattern() into the field and
 * fires a change, while getValue compiles a new SimpleDateFormat from the typed pattern on every
 * call. An invalid pattern therefore fails at read time, with the constructor's
 * IllegalArgumentException.
 */
package com.priretec.beans.editors;

import java.awt.Component;
import java.beans.PropertyEditorSupport;
import java.text.SimpleDateFormat;

import javax.swing.JTextField;

public class DateFormatEditor extends PropertyEditorSupport
{
	private JTextField field = new JTextField();

    @Override
	public boolean supportsCustomEditor()
	{
		return true;
	}
    @Override
	public Component getCustomEditor()
	{
		return field;
	}
    @Override
	public Object getValue()
	{
		return new SimpleDateFormat(field.getText());
	}
    @Override
	public void setValue(Object o)
	{
		// Null and values that are not a SimpleDateFormat throw.
		if(o instanceof SimpleDateFormat)
		{
			field.setText(((SimpleDateFormat) o).toPattern());
			firePropertyChange();
		}
		else
		{
			throw new IllegalArgumentException("must be Boolean");
		}
	}
}
