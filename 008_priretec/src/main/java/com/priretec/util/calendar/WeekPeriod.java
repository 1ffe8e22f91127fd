package com.priretec.util.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * This class retrieves date time period of the requested week.
 * Week is defined as set of days, started from Monday and finished by Sunday.
 * The period is limited to the month of the given date.
 *
 */
public class WeekPeriod {
	
	private Date dateFrom;
	private Date dateTo;

	/**
	 * The start is the Monday of the week holding date, clipped to the first day of the month. The
	 * end is the last day of that week number, clipped to the month, at 23:59:59.
	 */
	public WeekPeriod(Date date) {
		
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTime(date);
		int year_now = cal.get(Calendar.YEAR);
		int month_now= cal.get(Calendar.MONTH);
		// WEEK_OF_MONTH uses Monday as the first day of week, matching the Monday roll below.
		int week_now = cal.get(Calendar.WEEK_OF_MONTH);
		int date_now = cal.get(Calendar.DATE);
		
		cal.clear();
		cal.set(year_now, month_now, date_now);  // just to place to 0:0:0 and emulate 'today'
	
		calendarDaysRoll(cal, year_now, month_now,week_now);
		
		// HOUR is the 12-hour field. After clear() AM_PM is AM, so the lenient calendar resolves
		// 23 to 23:00.
		cal.set(Calendar.HOUR,23);
		cal.set(Calendar.MINUTE,59);
		cal.set(Calendar.SECOND,59);
		this.dateTo = cal.getTime();
	}
	
	public Date getDateFrom() {
		return this.dateFrom;
	}
	public Date getDateTo() {
		return this.dateTo;
	}
	/**
	 * 
	 * @param cal
	 * @param year_now
	 * @param month_now
	 * @param week_now
	 */
	private void calendarDaysRoll(Calendar cal, int year_now, int month_now, int week_now) {
		
		int day = cal.get(Calendar.DAY_OF_WEEK);
		switch (day) {
			// Sunday counts as the last day of the week. Monday needs no case.
			case Calendar.SUNDAY: cal.add(Calendar.DATE, -6);
				break;
			case Calendar.TUESDAY: cal.add(Calendar.DATE, -1);
				break;
			
			case Calendar.WEDNESDAY: cal.add(Calendar.DATE, -2);
				break;
			case Calendar.THURSDAY: cal.add(Calendar.DATE, -3);
				break;
			case Calendar.FRIDAY: cal.add(Calendar.DATE, -4);
				break;
			case Calendar.SATURDAY: cal.add(Calendar.DATE, -5);
				break;
		}
		
		// check if date is correct
		if	( cal.get(Calendar.MONTH) != month_now ) {
			// The Monday can fall in the previous December, for example for a date on 1 January.
			// The year is restored before the month is set.
			checkYear(cal,year_now);
			cal.set(Calendar.MONTH, month_now);
			cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
		}
		
		this.dateFrom = cal.getTime();   // actually monday is found
		
		// Moves to the next Monday. If that leaves the month, the date is clipped to the month's
		// last day.
		cal.add(Calendar.DATE, 7);       // set next mounday
		if	( cal.get(Calendar.MONTH) != month_now ) {
			checkYear(cal,year_now);
			cal.set(Calendar.MONTH, month_now);
			cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
		}
		// get back to the specified week of the month
		this.checkWeek(cal, week_now);
	}
	/**
	 * 
	 * @param cal
	 * @param year_now
	 */
	private void checkYear(Calendar cal, int year_now){
		int year = cal.get(Calendar.YEAR);
		if(year != year_now) {
			cal.set(Calendar.YEAR,year_now);
		}
	}
	/**
	 * 
	 * @param cal
	 * @param week_now
	 */
	private void checkWeek(Calendar cal, int week_now) {
		int week = cal.get(Calendar.WEEK_OF_MONTH);
		if(week != week_now) {
			cal.set(Calendar.WEEK_OF_MONTH, week_now);
			int day = cal.get(Calendar.DAY_OF_MONTH); // day certainly of this week
			// day is used and then incremented, so each pass moves one day forward until the week
			// number changes.
			while(cal.get(Calendar.WEEK_OF_MONTH) == week_now) {
				cal.set(Calendar.DAY_OF_MONTH, day++); 
			}
			// Steps back to the last day that still carries week_now.
			cal.add(Calendar.DATE, -1); // return back
		}
	}
}
