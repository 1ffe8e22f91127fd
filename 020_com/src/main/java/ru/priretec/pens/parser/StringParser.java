/*
 * Splits a line on commas that lie outside double quotes and keeps the quotes inside the fields.
 * For example, `a,"b,c",` gives `a`, `"b,c"` and an empty last field.
 */
package ru.priretec.pens.parser;

import java.util.ArrayList;
import java.util.List;

public class StringParser
{
	public static List parse(String in_s)
	{
		List retValue = new ArrayList();
		boolean kov = false;
		int first = 0;
		String buff;
		for (int i = 0; i < in_s.length(); i++)
		{
			buff = in_s.substring(i, i + 1);
			if (buff.equals("\"")){
				if (kov) kov = false;
				else kov = true;
			}
			// If a quote is still open at the end of the line, the last field is never added.
			// Empty input returns an empty list.
			if ((buff.equals(",") || i == in_s.length() - 1) && !kov)
			{
				if (i == in_s.length() - 1 && !buff.equals(",")) retValue.add(in_s.substring(first));
				else retValue.add(in_s.substring(first, i));
				if (i == in_s.length() - 1 && buff.equals(",")) retValue.add("");
				first = i + 1;
			}
		}
		return retValue;
	}
}
