/*
 * Edits a string in a LimitLengthJTextField built with a character limit, which is 50 when the
 * no-argument constructor is used. The field text is the value, null is shown as empty, and each
 * setValue fires a change.
 */
package com.priretec.beans.editors;

import com.priretec.ui.text.LimitLengthJTextField;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.JTextField;

/**
 * Редактор для класса java.lang.String
 * Позволяет ограничить допустимое количество символов
 * в окне редактирования
 * 
 */
public class LimitLengthStringEditor extends PropertyEditorSupport
{
	private JTextField field;

	public LimitLengthStringEditor(final int length)
	{
		field = new LimitLengthJTextField(length);
	}
	
	public LimitLengthStringEditor()
	{
		this(50);
	}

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
		return new String(field.getText());
	}
    @Override
	public void setValue(Object o)
	{
		field.setText(o != null ? o.toString() : "");
		firePropertyChange();
	}
}
