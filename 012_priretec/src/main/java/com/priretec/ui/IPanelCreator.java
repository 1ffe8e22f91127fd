/*
 * Supplies a component; creating it may throw any exception.
 */
package com.priretec.ui;

import java.awt.Component;

public interface IPanelCreator {
	public Component getPanel() throws Exception;
}
