/*
 * Prints money amounts through a locale number format that setArguments retunes from the field's
 * arguments: grouping and decimal separators, group size, a fixed count of fraction digits and a
 * cap on integer digits.
 */
package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.doc.ftype.FieldTypeCurrency;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;

/**	Обрабатывает денежные поля для печати.
*/

public
class PrintFieldViewCurrency extends PrintFieldFormattedView
{

	public PrintFieldViewCurrency ()
	{
		this (
			NumberFormat.getNumberInstance ()
		);
	}

	protected
	PrintFieldViewCurrency (NumberFormat _format)
	{
		super (
			new FieldTypeCurrency (), 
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
			dfs.setDecimalSeparator (as.fractionDivisor ());
			df.setDecimalFormatSymbols (dfs);
			df.setGroupingSize (as.groupLen ());
			df.setGroupingUsed (as.groupLen () > 0);
			df.setMinimumFractionDigits (as.fractionSize ());
			df.setMaximumFractionDigits (as.fractionSize ());
			// One position of the field length goes to the decimal separator, so a length of 10
			// with 2 fraction digits allows 7 integer digits.
			df.setMaximumIntegerDigits (as.getLen () -  as.fractionSize () - 1);				
		}
		setFormat (f);
	}

}
