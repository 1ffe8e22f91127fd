/*
 * Callback contract for code that must react when the available signing keys change.
 */
package com.priretec.courier.crypto;

import java.util.EventListener;

public interface KeyListChangeListener extends EventListener
{
	public void keyListChanged(KeyListChangeEvent event);
}
