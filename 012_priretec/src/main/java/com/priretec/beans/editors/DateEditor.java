package com.priretec.beans.editors;

import com.priretec.ui.field.DateField;

import java.awt.Component;
import java.beans.PropertyEditorSupport;
import java.util.Date;

public class DateEditor extends PropertyEditorSupport
{
	private DateField editor = new DateField("dd.MM.yyyy");

	public DateEditor()
	{
		// The date field is limited to years from 1800 on.
		editor.setMinYear(1800);
	}
    @Override
	public boolean supportsCustomEditor()
	{
		return true;
	}
    @Override
	public Component getCustomEditor()
	{
		return editor;
	}
    @Override
	public void setValue(Object value)
	{
		// Other values are shown through toString; null clears the field. No change
		// event is fired in any case.
		if(value instanceof Date)
		{
			editor.setDate((Date) value);
		}
		else if(value != null)
		{
			editor.setText(value.toString());
		}
		else
		{
			editor.setText("");
		}
	}
    @Override
	public Object getValue()
	{
		// The value is whatever date the field currently holds.
		return editor.getDate();
	}
}
