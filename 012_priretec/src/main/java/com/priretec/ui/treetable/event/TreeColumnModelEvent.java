package com.priretec.ui.treetable.event;

import java.util.EventObject;

/**
 * Event of a change in a tree column model; the source is the model.
 */
public class TreeColumnModelEvent extends EventObject {
	private static final long serialVersionUID = -4406383545316318591L;

	public TreeColumnModelEvent(Object source) {
		super(source);
	}
}
