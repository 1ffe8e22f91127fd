/*
 * Reuses the date field's editing and display, swapping in a timestamp field type and a default
 * day.month.year hours:minutes:seconds pattern so the time of day is kept with the date.
 */
package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.doc.ftype.FieldTypeDate;
import com.priretec.courier.doc.ftype.FieldTypeTimestamp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/** Обрабатывает поля типа timestamp.
*/

public class FieldViewTimestamp extends FieldViewDate
{

	protected
	FieldTypeDate createFieldType ()
	{
		return new FieldTypeTimestamp ();
	}

	protected
	DateFormat createDefaultFormat ()
	{
		return new SimpleDateFormat ("dd.MM.yyyy HH:mm:ss");
	}

}
