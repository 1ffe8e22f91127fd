/*
 * Holds a document field type and a text format shared by the printable number and date fields;
 * subclasses retune the format from arguments, and setContent parses the stored text into an
 * object and formats it back before handing it to the character view.
 */
package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.doc.DocFieldType;
import com.priretec.util.Msg;

import java.text.Format;

/**	Обрабатывает форматированные поля для печати.
*/

public abstract 
class PrintFieldFormattedView extends PrintFieldViewChar
{

	private
	DocFieldType fieldType;

	private
	Format format;

	protected
	PrintFieldFormattedView (DocFieldType _fieldType, Format _format)
	{
		fieldType = _fieldType;
		format = _format;
	}
	
	public
	Format getFormat ()
	{
		return format;
	}

	public
	void setFormat (Format _format)
	{
		format = _format;
	}

	/**	Получает строковый эквивалент, сформатированный под заданную маску.
	*/
	public
	void setContent (String val)
	{
		try {
			// Empty text, a null parse result or any exception leaves the raw value to be printed,
			// with errors logged.
			if (val.length () > 0) {
				Object obj = fieldType.string2Object (val);
				if (obj != null) {
					val = format.format (obj);
				}
			}
		}
		catch (Exception ex) {
			Msg.message (2, "Ошибка формата: " + ex);
			Msg.logStackTrace (ex);
		}
		super.setContent (val);
	}

}
