/*
 * Look-and-feel handler bound to the Swing Metal look and feel class.
 */
package com.priretec.ui.action;

public class MetalLAFHandler extends LAFHandler {
	public MetalLAFHandler(IActionAccess acc) {
		super(acc, "javax.swing.plaf.metal.MetalLookAndFeel");
	}
}
