/*
 * Tooltip drawn by AdvancedToolTipUI, installed at construction.
 */
package com.priretec.ui;

import javax.swing.JToolTip;

public class AdvancedToolTip extends JToolTip {
	public AdvancedToolTip() {
		setUI(new AdvancedToolTipUI());
	}

}
