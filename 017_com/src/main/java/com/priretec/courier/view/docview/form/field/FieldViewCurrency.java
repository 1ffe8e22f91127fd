/*
 * Extends the float field view with a digit group separator and group size. It displays amounts
 * with grouping and configurable separators but returns content in a fixed plain form. getPattern
 * builds a display DecimalFormat from length, fraction size, the negative flag, grouping and
 * separators. getContent parses the displayed text with that format and reprints it through a
 * shared, locale-independent format.
 */
package com.priretec.courier.view.docview.form.field;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Vector;

public class FieldViewCurrency extends FieldViewFloat {
	
	protected char groupSeparator ;
	protected int  groupSize      ;
	
	/**
	 * Shared canonical output: no grouping, at least two and at most twelve fraction digits, so
	 * 1234.5 becomes "1234.50".
	 */
	private static DecimalFormat currencyFormat = new DecimalFormat("0.00##########");

	static {
		DecimalFormatSymbols symbols = currencyFormat.getDecimalFormatSymbols();
		// The canonical decimal separator is fixed to '.' whatever the default locale uses.
		symbols.setDecimalSeparator('.');
		currencyFormat.setDecimalFormatSymbols(symbols);
	}
	
	protected void setDefaults() {
		super.setDefaults();
		groupSeparator = ' ';
		groupSize      = 3;
	}
	
	public String getContent() {
		String text = txtfield.getText();		
		// Empty text, or text the display format cannot parse in full, is returned unchanged. For
		// example, with separators ' ' and ',', "1 234,5" becomes "1234.50".
		if (text.length() == 0) return text;
		
		DecimalFormat df = getPattern();
		ParsePosition parsePosition = new ParsePosition(0);
		Number num = df.parse(text, parsePosition);
		
		if (parsePosition.getIndex() != text.length()) return text;
		
		// DecimalFormat is not thread-safe, and this instance is static and shared by all currency
		// views.
		synchronized(currencyFormat) {
			return currencyFormat.format(num);
		}
	}
	
	public void setArguments(ArgumentSet argSet) {
		columns        = argSet.getViewSize().width;
		groupSize      = argSet.groupLen();
		groupSeparator = argSet.groupDivisor();
		decSeparator   = argSet.fractionDivisor();
		allowNeg       = argSet.allowNegative();
		fraction       = argSet.fractionSize();
		length         = argSet.getLen();
		formatField();
	}
		
	/**
	 * The cases fall through from the highest index: 6 is columns, 5 group size, 4 group
	 * separator, 3 decimal separator, 2 the negative flag, 1 fraction digits, 0 length. An empty
	 * separator string keeps the current separator.
	 */
	public void setArguments(Vector args) {
		int size = args.size();
		try {
			switch (size) {
				case 7 : columns   = Integer.parseInt((String)args.elementAt(6));
				case 6 : groupSize = Integer.parseInt((String)args.elementAt(5));
				case 5 : {
					String groupSeparatorText = (String)args.elementAt(4);
					if (groupSeparatorText.length() != 0) groupSeparator = groupSeparatorText.charAt(0);
				}
				case 4 : {
						     String decSeparatorText = (String)args.elementAt(3);
						     if (decSeparatorText.length() != 0) 
						         decSeparator = decSeparatorText.charAt(0);
					     }
				case 3 : {
							 String allowNegText = (String)args.elementAt(2);							 
							 // Only "true" or "false" in any case are accepted. Anything else is
							 // turned into a NumberFormatException, so it is reported with all the
							 // arguments.
							 if ( allowNegText.equalsIgnoreCase("true")) 
							     allowNeg = true;
							 else if ( allowNegText.equalsIgnoreCase("false")) 
							     allowNeg = false;
							 else throw new NumberFormatException();
						 }
				case 2 : fraction  = Integer.parseInt((String)args.elementAt(1));
				case 1 : length    = Integer.parseInt((String)args.elementAt(0));
				case 0 : break;
				default : throw new IllegalArgumentException("Неверное количество аргументов поля Currency: " + size);
			}
			formatField();
		}
		catch (NumberFormatException exc) {
			String message = "Неверные аргументы поля Currency: ";
			for (int i = 0; i < size; i++) {
				message += (String)args.elementAt(i);
				if (i < size - 1) message += ", ";
			}
	    	throw new IllegalArgumentException(message);
		}
		catch (IllegalArgumentException exc) { throw exc; }
	}
	
	
	protected DecimalFormat getPattern() {
		// One position of the length is reserved for the decimal separator, and one more for the
		// sign when negatives are allowed. Length 10 with fraction 2 leaves 7 integer positions,
		// or 6 with a sign. Length 3 with fraction 2 throws.
		int intLength = length - fraction - 1;
		if (intLength <= 0) 
			throw new IllegalArgumentException("Дробная часть числа занимает всю длину поля");
		
		String pattern = "#,##0" + ".";
		for (int i = 0; i < fraction; i++) pattern += "0";
		if (allowNeg) {
			 if (--intLength <= 0) throw new IllegalArgumentException("Дробная часть числа занимает всю длину поля");
			 // With fraction 2 this builds "#,##0.00;-#,##0.00".
			 pattern += ";-#,##0" + ".";
			 for (int i = 0; i < fraction; i++) pattern += "0";
		}
		DecimalFormat format = (DecimalFormat) DecimalFormat.getNumberInstance();
		format.applyPattern(pattern);
		// With fraction 0 the pattern ends in "." alone, and this keeps the separator from being
		// shown.
		format.setDecimalSeparatorAlwaysShown(false);
		// A group size of 0 turns grouping off rather than setting a zero size.
		if (groupSize != 0) format.setGroupingSize(groupSize);
		else format.setGroupingUsed(false);
		
		DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
		symbols.setDecimalSeparator(decSeparator);
		symbols.setGroupingSeparator(groupSeparator);
		format.setDecimalFormatSymbols(symbols);
		return format;
	}

}
