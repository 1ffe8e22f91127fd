/*
 * Supplies tooltip text for a component of type C at a mouse event.
 */
package com.priretec.ui.treetable;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public interface ToolTipMap<C extends JComponent> {
	String getToolTipText(C component, MouseEvent event);
}
