/*
 * Callback receiving a map of groupings when a grouping set is selected.
 */
package com.priretec.courier.grouping.event;

import java.util.EventListener;
import java.util.Map;

public interface GroupingSetSelectionListener extends EventListener {
  void groupingSetSelected(Map groupings);
}
