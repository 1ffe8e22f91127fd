/*
 * Look-and-feel handler bound to the Motif look and feel class name.
 */
package com.priretec.ui.action;

public class MotifLAFHandler extends LAFHandler {
	public MotifLAFHandler(IActionAccess acc) {
		super(acc, "com.sun.java.swing.plaf.motif.MotifLookAndFeel");
	}
}
