package com.priretec.ui.calendar;

import java.util.EventListener;

/**
 * DayChangeListener - Observe changing in selected day of a Month. 
 */

public interface DayChangeListener extends EventListener {
	/**
	 * Called for each change of the selected day.
	 */
	public void dayChanged(DayChangeEvent e);
}
