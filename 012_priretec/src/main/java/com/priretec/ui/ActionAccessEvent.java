/*
 * Event carrying an action id and whether access to that action is now granted.
 */
package com.priretec.ui;

import java.util.EventObject;

/**
 * Событие для <code>ActionAccessListener</code>
 */
public class ActionAccessEvent extends EventObject {
	protected int actionId;
	protected boolean access;

	public ActionAccessEvent(Object source, int actionId, boolean access) {
		super(source);
		this.actionId = actionId;
		this.access = access;
	}

	public int getActionId() {
		return actionId;
	}

	public boolean isAccess() {
		return access;
	}

}
