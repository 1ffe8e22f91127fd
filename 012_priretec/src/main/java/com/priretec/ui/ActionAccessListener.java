/*
 * Receives action-access changes delivered as ActionAccessEvent.
 */
package com.priretec.ui;

import java.util.EventListener;

/**
 * Слушатель событий {@link ActionAccessEvent}.
 */
public interface ActionAccessListener extends EventListener {
	void stateChanged(ActionAccessEvent event);
}
