/*
 * Text field for a code whose key-binding hook is opened to the same package.
 */
package com.priretec.courier.ext.okdp.expense.table;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Поле для ввода кода документа
 */
class EditorField extends JTextField
{
	private static final long serialVersionUID = -2293995061872147809L;

	/**
	 * Обрабатывать нажатие клавиш
	 */
	boolean invokeProcessKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
	{
		// Lets the Editor panel forward keystrokes it did not handle.
		return processKeyBinding(ks, e, condition, pressed);
	}
}
