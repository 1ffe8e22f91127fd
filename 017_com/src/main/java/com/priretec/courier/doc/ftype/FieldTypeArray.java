/*
 * Document field type for array values that keeps them as plain strings: parsing returns the input
 * unchanged, and formatting turns null into an empty string.
 */
package com.priretec.courier.doc.ftype;

import com.priretec.courier.doc.DocFieldType;

public class FieldTypeArray extends DocFieldType<String>
{
	@Override
	public String string2Object(String value) throws Exception
	{
		return value;
	}
	@Override
	public String object2String(Object value)
	{
		return value  != null  ?  value.toString() : "";
	}
	@Override
	public Class<String> getObjectClass()
	{
		return String.class;
	}
	@Override
	public String toString()
	{
		return "Массив";
	}
	@Override
	public String getTypeName()
	{
		return "Array";
	}
}
