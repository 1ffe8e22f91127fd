/*
 * Listener contract whose single callback receives a ComponentCreationEvent.
 */
package com.priretec.courier.action.event;

import java.util.EventListener;

public interface ComponentCreationListener extends EventListener {

	public void componentCreated(ComponentCreationEvent event);

}
