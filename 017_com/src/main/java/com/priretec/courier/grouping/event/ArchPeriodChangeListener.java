/*
 * Callback contract for being told when an archive period is added.
 */
package com.priretec.courier.grouping.event;

import java.util.EventListener;

public interface ArchPeriodChangeListener extends EventListener {
	void archPeriodAdded(ArchPeriodEvent event);
}
