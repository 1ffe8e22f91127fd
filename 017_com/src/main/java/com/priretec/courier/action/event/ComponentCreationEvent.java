/*
 * Event holding only its source object; EventObject rejects a null source with
 * IllegalArgumentException.
 */
package com.priretec.courier.action.event;

import java.util.EventObject;

public class ComponentCreationEvent extends EventObject {

	public ComponentCreationEvent(final Object source) {
		super(source);
	}

}
