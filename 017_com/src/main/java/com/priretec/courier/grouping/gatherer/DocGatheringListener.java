/*
 * Callback told when document gathering starts and when it stops.
 */
package com.priretec.courier.grouping.gatherer;

import java.util.EventListener;

public interface DocGatheringListener extends EventListener {
	void docGatheringStarted();
	void docGatheringStopped();
}
