/*
 * Parses property text as an Integer and accepts zero and positive numbers. It throws
 * NumberFormatException for negatives such as "-1", and Integer.valueOf throws it for non-numeric
 * text.
 */
package com.priretec.beans.editors;

import java.beans.PropertyEditorSupport;

/**
 * Редактор генерации исключения при вводе значений,
 * меньших 0.
 * 
 */
public class PositiveIntEditor extends PropertyEditorSupport

{
    @Override
	public String getJavaInitializationString()
	{
		// String concatenation gives "5" for 5 and "null" when no value is set.
		return "" + getValue();
	}

    @Override
	public void setAsText(String s)
            throws IllegalArgumentException
	{
		Integer i = Integer.valueOf(s);
		if (i.intValue() < 0)
        {
            throw new NumberFormatException(
                "Отрицательные значения недопустимы");
		}
		else
		{
			setValue(i);
		}
	}
}
