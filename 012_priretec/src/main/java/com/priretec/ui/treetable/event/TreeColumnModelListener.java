/*
 * Callback for changes in a tree column model, delivered as a TreeColumnModelEvent.
 */
package com.priretec.ui.treetable.event;

import java.util.EventListener;

public interface TreeColumnModelListener extends EventListener {
	public void treeColumnChanged(TreeColumnModelEvent e);
}
