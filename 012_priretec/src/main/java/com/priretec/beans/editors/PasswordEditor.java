/*
 * Edits a string in a password field that masks its characters. On each getValue the value is
 * rebuilt as a String from the field's char array; null is written as empty text, and setValue
 * fires a change.
 */
package com.priretec.beans.editors;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.JPasswordField;

/**
 * Редактор для java.lang.String
 * выводит значение свойства в виде пароля(скришённого текста).
 * 
 */
public class PasswordEditor extends PropertyEditorSupport
{
	private JPasswordField field = new JPasswordField();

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
		return new String(field.getPassword());
	}
    @Override
	public void setValue(Object o)
	{
		field.setText(o != null ? o.toString() : "");
		firePropertyChange();
	}

}
