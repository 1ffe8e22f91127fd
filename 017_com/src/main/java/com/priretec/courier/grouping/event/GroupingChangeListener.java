/*
 * Callback told about a changed grouping and the object that changed it.
 */
package com.priretec.courier.grouping.event;

import com.priretec.courier.grouping.Grouping;

import java.util.EventListener;

public interface GroupingChangeListener extends EventListener {
  void groupingChanged(Grouping grouping, Object source);
}
