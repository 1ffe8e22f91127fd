/*
 * Implements every UpdateListener callback as a no-op, so subclasses override only the events they
 * need. It also adds two helpers for log text: the current time and an elapsed duration.
 */
package com.priretec.rupdate.pd.project;

import java.text.MessageFormat;
import java.util.Date;

public class UpdateListenerAdapter implements UpdateListener {

	@Override
	public void messageLogged(UpdateEvent event) {
		
	}

	@Override
	public void targetFinished(UpdateEvent event) {
		
	}

	@Override
	public void targetStarted(UpdateEvent event) {
		
	}

	@Override
	public void taskFinished(UpdateEvent event) {
		
	}

	@Override
	public void taskStarted(UpdateEvent event) {
	
	}

	@Override
	public void updateFinished(UpdateEvent event) {
		
	}

	@Override
	public void updateStarted(UpdateEvent event) {
		
	}
	/**
	 * Current local time in brackets, as day-month-year and hours to milliseconds.
	 */
	protected static String formatCurrentDateTime() {
		return MessageFormat.format("[{0,date,dd-MM-yyyy HH:mm:ss.SSS}]",
				new Object[] { new Date() });
	}
	/**
	 * Whole seconds only, e.g. 125000 ms gives 2 minutes 5 seconds, and 45999 ms gives 45 seconds.
	 */
	protected static String formatTime(final long millis) {
		long seconds = millis / 1000;
		long minutes = seconds / 60;

		if (minutes > 0) {
			return Long.toString(minutes) + " минут "
					+ Long.toString(seconds % 60) + " секунд";
		} else {
			return Long.toString(seconds) + " секунд";
		}
	}

}
