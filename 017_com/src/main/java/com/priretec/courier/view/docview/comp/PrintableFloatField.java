/*
 * Presents a numeric field as black-on-white text with no border, disabled against editing. Every
 * other constructor is an overload that fills each omitted argument with a default and ends in the
 * four-argument one, so the styling lives in one place.
 */
package com.priretec.courier.view.docview.comp;

import java.awt.Color;

public class PrintableFloatField
extends FocusableFloatField
{

	public PrintableFloatField()
	{
		this("0", 0, true, null);
	}

	public PrintableFloatField(int len)
	{
		this("0", len, true, null);
	}
	public PrintableFloatField(boolean allowNeg)
	{
		this("0", 0, allowNeg, null);
	}

	public PrintableFloatField(int len, boolean allowNeg)
	{
		this("0", len, allowNeg, null);
	}

	public PrintableFloatField(boolean allowNeg, String pattern)
	{
		this("0", 0, allowNeg, pattern);
	}
	public PrintableFloatField(int len, String pattern)
	{
		this("0", len, true, pattern);
	}

	public PrintableFloatField(int len, boolean allowNeg, String pattern)
	{
		this("0", len, allowNeg, pattern);
	}

	public PrintableFloatField(String s)
	{
		this(s, 0, true, null);
	}

	public PrintableFloatField(String s, int len)
	{
		this(s, len, true, null);
	}

	public PrintableFloatField(String s, boolean allowNeg)
	{
		this(s, 0, allowNeg, null);
	}

	public PrintableFloatField(String s, String pattern)
	{
		this(s, 0, true, pattern);
	}

	public PrintableFloatField(String s, int len, boolean allowNeg)
	{
		this(s, len, allowNeg, null);
	}

	public PrintableFloatField(String s, int len, String pattern)
	{
		this(s, len, true, pattern);
	}


	public PrintableFloatField(String s, boolean allowNeg, String pattern)
	{
		this(s, 0, allowNeg, pattern);
	}

	/**
	 * The overloads default to text "0", length 0, negatives allowed and a null pattern; the
	 * styling runs after super, so it replaces whatever colours and border the superclass set.
	 */
	public PrintableFloatField(String s, int len, boolean allowNeg, String pattern)
	{
		super(s,len,allowNeg,pattern);
		setBackground(Color.white);
		setForeground(Color.black);
		// Black disabled text keeps the value readable after setEnabled(false) runs, rather than
		// showing it in the greyed disabled colour.
		setDisabledTextColor(Color.black);
		setSelectionColor(Color.white);
		setSelectedTextColor(Color.black);
		setEnabled(false);
		setBorder(null);
	}
}
