/*
 * Shows a text field as borderless black text on white, disabled against editing; the shorter
 * constructors supply empty text or length 0 and reach the two-argument one.
 */
package com.priretec.courier.view.docview.comp;

import java.awt.Color;

public class PrintableTextField
extends FocusableTextField
{

	public PrintableTextField()
	{
		this("", 0);
	}

	public PrintableTextField(String text)
	{
		this(text, 0);
	}
	public PrintableTextField(int length)
	{
		this("", length);
	}
	public PrintableTextField(String text, int length)
	{
		super(text, length);
		setBackground(Color.white);
		setForeground(Color.black);
		setDisabledTextColor(Color.black);
		setSelectionColor(Color.white);
		setSelectedTextColor(Color.black);
		setEnabled(false);
		setBorder(null);
	}
}
