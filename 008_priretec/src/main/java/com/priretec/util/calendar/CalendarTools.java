package com.priretec.util.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class share some useful date routines for different implementation
 * 
 */
public class CalendarTools {
	/***
	 * Counts difference between beginDate and endDate (in days). Both dates are
	 * placed to the start of their day, so the time of day is ignored.
	 * 
	 * @param origDateBegin
	 * @param origDateEnd
	 * @return
	 */
	public static long getDaysBetween(Date origDateBegin, Date origDateEnd) {
		Calendar date1 = Calendar.getInstance();
		Calendar date2 = Calendar.getInstance();
		// clear() drops the time fields, so set(y, m, d) leaves both calendars at midnight and the
		// time of day never counts. A null date throws here.
		date1.clear();
		date2.clear();
		date1.set(origDateBegin.getYear(), origDateBegin.getMonth(),
				origDateBegin.getDate());
		date2.set(origDateEnd.getYear(), origDateEnd.getMonth(),
				origDateEnd.getDate());

		// The absolute value makes argument order irrelevant. Example: two midnights three days
		// apart give 259,200,000 / 86,400,000 = 3.
		long result = Math.abs(date1.getTimeInMillis() - date2.getTimeInMillis());
		return result / (1000 * 60 * 60 * 24);
	}
	
	/**
	 * Converts date value from millisecconds to the local TZ, shifting it by the
	 * DST savings if the value and the current moment are in different seasons.
	 * @param timeInMillis
	 * @return
	 */
	public static Date getLocalDate(long timeInMillis){
		final TimeZone timeZone =  TimeZone.getDefault();

		return getLocalDate(timeInMillis, timeZone);
	}

	/**
	 * 
	 * @param timeInMillis
	 * @param timeZone
	 * @return
	 */
	public static Date getLocalDate(long timeInMillis, TimeZone timeZone){
		// Only the DST state is compared: now against the moment of the value.
		boolean thisDaylight = timeZone.inDaylightTime(new Date());
		boolean testDaylight = timeZone.inDaylightTime(new Date(timeInMillis));

		long resultTime = timeInMillis;

		// if values are from different seasons - add save shift
		if(thisDaylight != testDaylight)	{
			// When now is in DST and the value is not, add the savings. Example: with 3,600,000 ms
			// savings, a winter value read in summer moves one hour later. The opposite case
			// subtracts the same amount.
			resultTime += (thisDaylight ) ? timeZone.getDSTSavings() : -timeZone.getDSTSavings();
		}
		return new Date(resultTime);
	}
	/**
	 * Converts file last modified value from millisecconds to a date, reduced by
	 * the zone and DST offset expressed in minutes.
	 * 
	 * @param lastModified
	 * @return
	 */
	public static Date getFileLocalDate(long lastModified){
		TimeZone timeZone =  TimeZone.getDefault();

		return getFileLocalDate(lastModified, timeZone);
	}
	/**
	 * 
	 * @param lastModified
	 * @param timeZone
	 * @return
	 */
	public static Date getFileLocalDate(long lastModified, TimeZone timeZone) {
		Calendar calendar = Calendar.getInstance(timeZone);
		calendar.setTimeInMillis(lastModified);
		
		// The zone and DST sum is in milliseconds. Dividing by 60,000 turns it into minutes before
		// subtracting, so a zone at +2h with no DST takes 120 off lastModified.
		long millis = lastModified - (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / (60 * 1000);
		
		return new Date(millis);
	}
}
