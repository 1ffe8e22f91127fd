/*
 * Validates a date-and-time search value in a fixed order before parsing it: checkDate checks
 * year, month and day, then checkTime checks hour, minutes and seconds, and only then does the
 * condition's format parse the text. The first failing check throws a ParseException with either a
 * field-specific message or the expected pattern, so a bad date hides any time error. A
 * non-numeric part throws NumberFormatException from Integer.parseInt instead.
 */
package com.priretec.courier.search.search.view;

import com.priretec.courier.search.search.SearchCondition;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

public class TimestampConditionPanel extends DateConditionPanel {

	public TimestampConditionPanel(SearchCondition cond) {
		super(cond);
	}

	@Override
	protected Object parseField(String source) throws ParseException {
		// The calendar only supplies field bounds for the two checks.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		checkDate(calendar, source);
		checkTime(calendar, source);
		
		// A ParsePosition parse does not throw; an index still at 0 means nothing matched and is
		// reported as a ParseException.
		ParsePosition parsePosition = new ParsePosition(0);
	    Object result = condition.getFieldTypeCondition().getFormat().parseObject(source,parsePosition);
	    if (parsePosition.getIndex() == 0)
	    	throw new ParseException("Unparseable string: \"" + source + "\"",parsePosition.getErrorIndex());
	    return result;	
	    
	}
	
	/**
	 * Day is the text before the first dot and month the text between the first and last dot. Year
	 * runs from the last dot to the last space, so the year must be followed by a space. Without
	 * two dots and a following space, the format error is reported.
	 */
	private void checkDate(Calendar calendar, String source) throws ParseException {
		int dotIndex = source.indexOf('.');
		int lastDotIndex = source.lastIndexOf('.');
		
		int spaceIndex = source.lastIndexOf(' ');
		
		if(dotIndex >= 0 && lastDotIndex > dotIndex && spaceIndex > lastDotIndex) {
			String errDesc = null;
			
			int day = Integer.parseInt(source.substring(0, dotIndex));
			// With a third dot the month text itself contains a dot, so parsing it throws
			// NumberFormatException.
			int month = Integer.parseInt(source.substring(dotIndex + 1, lastDotIndex));
			int year = Integer.parseInt(source.substring(lastDotIndex + 1, spaceIndex));

			// Fields are checked year first, then month, then day, and only the first failure is
			// reported. Month adds 1 to the zero-based MONTH bounds, so a Gregorian calendar
			// accepts 1 to 12. Day is bounded by getMaximum, the largest value for any month, not
			// by the given month.
			if(year > calendar.getMaximum(Calendar.YEAR) || year < calendar.getMinimum(Calendar.YEAR)) {
				errDesc = "Неверное значение поля 'Год'";
			} else if(month > calendar.getMaximum(Calendar.MONTH) + 1|| month < calendar.getMinimum(Calendar.MONTH) + 1) {
				errDesc = "Неверное значение поля 'Месяц'";
			} else if(day > calendar.getMaximum(Calendar.DAY_OF_MONTH) || day < calendar.getMinimum(Calendar.DAY_OF_MONTH)) {
				errDesc = "Неверное значение поля 'День'";
			}
			
			if(errDesc != null) {
				throw new ParseException(errDesc, 0);
			}
			return;
		} else {
			throw new ParseException("Формат даты должен быть: " + condition.getFieldTypeCondition().getFormatPattern(), 0);
		}
	}
	
	private void checkTime(Calendar calendar, String source) throws ParseException {
		int columnIndex = source.indexOf(':');
		int lastColumnIndex = source.lastIndexOf(':');		
		int spaceIndex = source.lastIndexOf(' ');
		
		if(columnIndex >= 0 && lastColumnIndex > columnIndex) {
			// checkDate has already required a space after the last dot, so hour runs from that
			// space to the first colon: "... 14:30:05" gives 14, 30 and 5.
			int hour = Integer.parseInt(source.substring(spaceIndex+1, columnIndex));
			int minutes = Integer.parseInt(source.substring(columnIndex + 1, lastColumnIndex));
			int seconds = Integer.parseInt(source.substring(lastColumnIndex + 1));
			
			String errDesc = null;
			
			if(hour > calendar.getMaximum(Calendar.HOUR_OF_DAY) || hour < calendar.getMinimum(Calendar.HOUR_OF_DAY)) {
				errDesc = "Неверное значение поля 'Час'";
			} else if(minutes > calendar.getMaximum(Calendar.MINUTE) || minutes < calendar.getMinimum(Calendar.MINUTE)) {
				errDesc = "Неверное значение поля 'Минуты'";
			} else if(seconds > calendar.getMaximum(Calendar.SECOND) || seconds < calendar.getMinimum(Calendar.SECOND)) {
				errDesc = "Неверное значение поля 'Секунды'";
			}
			
			if(errDesc != null) {
				throw new ParseException(errDesc, 0);
			}
			return;
		} else {
			throw new ParseException("Формат даты должен быть: " + condition.getFieldTypeCondition().getFormatPattern(), 0);
		}
	}
}
