/*
 * Panel whose setEnabled also sets each of its direct child components to the same state, so one
 * call switches a whole group of controls.
 */
package com.priretec.dictionary.view.upgrade.dispatch;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * Panel, das den Enabled-Zustand an alle enthaltenen Komponenten weitergibt.
 */
public class AlterableJPanel extends JPanel {

	public AlterableJPanel() {
		super();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		final Component[] components = getComponents();
		// Only direct children are set; a nested panel passes the state further only if it does so
		// itself.
		for (int i = 0; i < components.length; i++) {
			components[i].setEnabled(enabled);
		}
	}
}
