/*
 * Turns tooltips on or off for the whole application through the shared ToolTipManager, following
 * the selection of the check box menu item that fired it.
 */
package com.priretec.ui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.ToolTipManager;

/**
 * Action для управления видимостью тултипов
 */
@SuppressWarnings("serial")
public class ToolTipSwitcherAction extends AbstractAction
{
	public void actionPerformed(ActionEvent e)
	{
		JCheckBoxMenuItem b = (JCheckBoxMenuItem) e.getSource();
		ToolTipManager.sharedInstance().setEnabled(b.isSelected());
	}
}
