/*
 * Validates a time-of-day search value before parsing it: checkTime splits the text at its first
 * and last colon and rejects out-of-range hours, minutes or seconds, then the condition's format
 * parses the text. A non-numeric part throws NumberFormatException from Integer.parseInt rather
 * than ParseException.
 */
package com.priretec.courier.search.search.view;

import com.priretec.courier.search.search.SearchCondition;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

public class TimeConditionPanel extends DateConditionPanel {

	public TimeConditionPanel(SearchCondition cond) {
		super(cond);
	}
	
	@Override
	protected Object parseField(String source) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		checkTime(calendar, source);
		// parseObject with a ParsePosition does not throw; an index left at 0 means nothing was
		// consumed, so it is turned into a ParseException.
		ParsePosition parsePosition = new ParsePosition(0);
	    Object result = condition.getFieldTypeCondition().getFormat().parseObject(source,parsePosition);
	    if (parsePosition.getIndex() == 0)
	    	throw new ParseException("Unparseable string: \"" + source + "\"",parsePosition.getErrorIndex());
	    return result;
	}

	private void checkTime(Calendar calendar, String source) throws ParseException {
		int columnIndex = source.indexOf(':');
		int lastColumnIndex = source.lastIndexOf(':');		
		int spaceIndex = source.lastIndexOf(' ');
		
		if(columnIndex >= 0 && lastColumnIndex > columnIndex) {
			// Hour runs from after the last space to the first colon: for "08:15:30" spaceIndex is
			// -1, giving 8, 15 and 30, while "25:00:00" fails the hour bound. Only the first
			// out-of-range field is reported.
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
			// Text with fewer than two colons is rejected with the expected pattern.
			throw new ParseException("Формат даты должен быть: " + condition.getFieldTypeCondition().getFormatPattern(), 0);
		}
	}
}
