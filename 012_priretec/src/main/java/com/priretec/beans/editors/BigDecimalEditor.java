/*
 * Converts between text and BigDecimal: a null value shows as an empty string, and text goes
 * through the BigDecimal string constructor, so "1.50" keeps a scale of two.
 */
package com.priretec.beans.editors;

import java.beans.PropertyEditorSupport;
import java.math.BigDecimal;

/**
 * Редактор для java.math.BigDecimal
 * 
 */
public class BigDecimalEditor extends PropertyEditorSupport
{
	@Override
	public String getAsText()
	{
		Object value = getValue();
		return value != null ? "" + value : "";
	}
	@Override
	public void setAsText(String text) throws java.lang.IllegalArgumentException
	{
		try
		{
			setValue(new BigDecimal(text));
		}
		catch(NumberFormatException e)
		{
			throw new IllegalArgumentException(text);
		}
	}
}
