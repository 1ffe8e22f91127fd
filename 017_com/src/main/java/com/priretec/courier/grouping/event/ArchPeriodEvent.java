/*
 * Event object carrying the archive period that was added, passed to
 * ArchPeriodChangeListener.archPeriodAdded together with the object that fired it.
 */
package com.priretec.courier.grouping.event;

import com.priretec.courier.doc.ArchPeriod;

import java.util.EventObject;

public class ArchPeriodEvent extends EventObject {
	private static final long serialVersionUID = -7149322489816331994L;
	private final ArchPeriod period;
	public ArchPeriodEvent(Object source, ArchPeriod _period) {
		super(source);
		this.period = _period;
	}
	/**
	 * @return Returns the period.
	 */
	public ArchPeriod getPeriod() {
		return period;
	}
}
