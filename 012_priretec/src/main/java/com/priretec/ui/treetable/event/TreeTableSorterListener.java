/*
 * Callback told through a TreeTableSorterEvent when a tree table sorter changes.
 */
package com.priretec.ui.treetable.event;

import java.util.EventListener;

public interface TreeTableSorterListener extends EventListener {
    public void sorterChanged(TreeTableSorterEvent event);
}
