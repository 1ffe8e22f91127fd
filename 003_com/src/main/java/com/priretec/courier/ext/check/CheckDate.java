/*
 * Checks that a single configured field holds a strictly valid dd.MM.yyyy date, and reports a
 * failure through msg.fail with the configured description.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.proc.check.ECheckFailed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.w3c.dom.Element;

/**
 * Проверка формата даты
 */
public class CheckDate extends AbstractBeforeCheck
{
	private DateFormat df = new SimpleDateFormat("dd.MM.yyyy");    
    private ContentFieldInfo valueFields = new ContentFieldInfo();
    private FieldInfo field;

	public CheckDate()
	{
		super("Проверка даты");
	}
	
	public void init(Element xnode)
	{
		super.init(xnode);
        valueFields.add(field = new FieldInfo(fieldName));
        // Non-lenient parsing rejects dates that do not exist, such as 31.02.2020, instead of
        // rolling them over.
        df.setLenient(false);
        addContent(valueFields);
	}
	
	public int getRowCount()
	{
		return valueFields.getRowCount();
	}
	
	public void checkRow(DocContent dc, int row) throws ECheckFailed
	{
		String value = field.getStringValue();

		boolean failed = false;
		try
		{
			// Formatting the parsed date back and comparing it with the input rejects "1.2.2020",
			// which reformats as "01.02.2020", as well as trailing text such as "01.02.2020x",
			// which parse alone accepts.
			failed = !df.format(df.parse(value)).equalsIgnoreCase(value);
		}
		catch (ParseException e)
		{
			failed = true;
		}
		
		if (failed)
		{
			msg.fail(errorDesc, field);
		}
	}
}
