package com.priretec.ui.treetable.event;

import java.util.EventObject;

/**
 * Event of a change in the sort state of a tree table sorter; the source is the sorter.
 */
public class TreeTableSorterEvent extends EventObject {
	private static final long serialVersionUID = 1620338542331719407L;

	public TreeTableSorterEvent(Object source) {
		super(source);
	}
}
