package com.priretec.ui.text;

import javax.swing.JTextField;

/**
 * Поле ввода, принимающее не более заданного числа символов.
 */
public class LimitLengthJTextField extends JTextField
{
	private static final long serialVersionUID = 6102468512404384466L;

	public LimitLengthJTextField(int length)
	{
		super(new LimitLengthDocument(length), null, 0);
	}
}
