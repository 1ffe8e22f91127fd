/*
 * Splits a string into fields at commas that lie outside double quotes, keeping any quote
 * characters inside the returned fields.
 */
package ru.priretec.pens.parser;

import java.util.ArrayList;
import java.util.List;

public class StringParser {
	
	public static List parse(String input) {
		List retValue = new ArrayList();
		boolean inQuotes = false;
		int first = 0;
		for (int i = 0; i < input.length(); i++) {
			String symbol = input.substring(i,i+1);
			if (symbol.equals("\"")) {
				inQuotes = !inQuotes;
			}
			if ((symbol.equals(",") || (i == input.length()-1)) && !inQuotes) {
				if (i == input.length()-1 && !symbol.equals(",")) {
					retValue.add(input.substring(first));
				} else {
					retValue.add(input.substring(first,i));
					// A trailing comma closes an empty last field, so "a,b," yields "a", "b" and
					// "".
					if (i == input.length()-1) {
						retValue.add("");
					}
				}
				first = i+1;
			}
		}
		return retValue;
	}
}
