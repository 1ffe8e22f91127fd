package com.priretec.ui.calendar;

import java.util.Date;

public class DateChecker {

	/**
	 * Accepts every date; a subclass can override to reject some.
	 */
	public boolean checkDate(Date date){
		// default returns True (date is valid)
		return true;
	}

}
