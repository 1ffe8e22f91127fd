/*
 * Prints dates with the default locale date format, or, when the arguments carry a non-empty
 * pattern, with a SimpleDateFormat built from that pattern and month names from
 * MonthChainElement.monthRU_.
 */
package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.doc.ftype.FieldTypeDate;
import com.priretec.ui.field.MonthChainElement;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**	Обрабатывает дату для печати.
*/

public
class PrintFieldViewDate extends PrintFieldFormattedView
{

	public PrintFieldViewDate ()
	{
		super (
			new FieldTypeDate (), 
			DateFormat.getDateInstance ()
		);
	}

	protected
	PrintFieldViewDate (FieldTypeDate _fieldType, DateFormat _format)
	{
		super (_fieldType, _format);
	}

	public
	void setArguments (ArgumentSet as)
	{
		String pattern = as.getPattern ();
		// A null or empty pattern keeps the format already set, initially the default date
		// instance.
		if (pattern != null && pattern.length () != 0) {
			DateFormatSymbols ds = new DateFormatSymbols (Locale.getDefault ());
			ds.setMonths (MonthChainElement.monthRU_);
			SimpleDateFormat format = new SimpleDateFormat (pattern, ds);
			setFormat (format);
		}
	}

}
