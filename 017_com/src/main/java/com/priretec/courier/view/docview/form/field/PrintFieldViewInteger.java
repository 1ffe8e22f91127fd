/*
 * Prints whole numbers through a locale integer format that setArguments adjusts in place:
 * grouping separator and group size, and a cap on integer digits equal to the field length.
 */
package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.doc.ftype.FieldTypeInteger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;

/**	Обрабатывает целочисленные поля для печати.
*/

public
class PrintFieldViewInteger extends PrintFieldFormattedView
{

	public PrintFieldViewInteger ()
	{
		this (
			NumberFormat.getIntegerInstance ()
		);
	}

	protected
	PrintFieldViewInteger (NumberFormat _format)
	{
		super (
			new FieldTypeInteger (), 
			_format
		);
	}

	public
	void setArguments (ArgumentSet as)
	{
		Format f = getFormat ();
		if (f instanceof DecimalFormat) {
			DecimalFormat df = (DecimalFormat)f;
			DecimalFormatSymbols dfs = df.getDecimalFormatSymbols ();
			dfs.setGroupingSeparator (as.groupDivisor ());
			df.setDecimalFormatSymbols (dfs);
			df.setGroupingSize (as.groupLen ());
			// A group length of 0 turns grouping off; with 3 and a space separator, 1234567 prints
			// as 1 234 567.
			df.setGroupingUsed (as.groupLen () > 0);
			df.setMaximumIntegerDigits (as.getLen ());
		}
		setFormat (f);
	}

}
