/*
 * Shows a date field as black text on white with no border and no way to edit it; each shorter
 * constructor forwards with empty text, length 0 or a null format.
 */
package com.priretec.courier.view.docview.comp;

import java.awt.Color;
import java.text.DateFormat;

public class PrintableDateField
extends FocusableDateField
{

	public PrintableDateField()
	{
		this("", 0, null);
	}

	public PrintableDateField(int len)
	{
		this("", len, null);
	}
    public PrintableDateField(int len, DateFormat pattern)
    {
		this("", len, pattern);
	}
	public PrintableDateField(String s)
	{
		this(s, 0, null);
	}
	public PrintableDateField(String s, int len)
	{
		this(s, len, null);
	}
    public PrintableDateField(String s, int len, DateFormat pattern)
    {
        super(s,len,pattern);
		setBackground(Color.white);
		setForeground(Color.black);
		setDisabledTextColor(Color.black);
		// White selection with black selected text makes any highlighted range look like
		// unselected text.
		setSelectionColor(Color.white);
		setSelectedTextColor(Color.black);
		setEnabled(false);
		setBorder(null);
	}
}
