package com.priretec.ui.calendar;

import java.util.EventObject;

/**
 * Event of a change in the selected day; getChange tells which part changed.
 */
public class DayChangeEvent extends EventObject {
	private static final long serialVersionUID = -3377364335620468011L;

	public static final int DAY = 0;
	public static final int MONTH = 1;
	public static final int YEAR = 2;

	private final int change;

	public DayChangeEvent(Object source, int change) {
		super(source);
		this.change = change;
	}

	public int getChange() {
		return change;
	}
}
