/*
 * Document field type that parses money amounts into BigDecimal and formats them back without
 * exponent notation.
 */
package com.priretec.courier.doc.ftype;

import com.priretec.courier.doc.DocFieldType;

import java.math.BigDecimal;

public class FieldTypeCurrency extends DocFieldType<BigDecimal>
{
	@Override
	public BigDecimal string2Object(String value) throws Exception
	{
		if (value == null)
			return null;
			
		value = value.trim();
		if (value.length() == 0)
			return null;
		// A comma is accepted as the decimal separator, so " 12,50 " is trimmed and parsed as
		// 12.50.
		value = value.replace(',', '.');
		try
		{
			return new BigDecimal(value);
		}
		catch (NumberFormatException ex)
		{
			// The rethrown exception has the trimmed, dot-separated text as its message and keeps
			// the parser's error as its cause.
			throw (NumberFormatException)new NumberFormatException(value).initCause(ex);
		}
	}
	@Override
	public String object2String(Object value)
	{
		// toPlainString writes 1E+3 as "1000"; an object that is not a BigDecimal is formatted by
		// its toString.
		return value instanceof BigDecimal  ? ((BigDecimal)value).toPlainString() : value.toString();
	}
	@Override
	public Class<BigDecimal> getObjectClass()
	{
		return BigDecimal.class;
	}
	@Override
	public String toString()
	{
		return "Денежный";
	}
	@Override
	public String getTypeName()
	{
		return "Currency";
	}
}
