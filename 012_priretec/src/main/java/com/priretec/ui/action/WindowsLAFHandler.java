/*
 * LAFHandler bound to the Windows look and feel class.
 */
package com.priretec.ui.action;

public class WindowsLAFHandler extends LAFHandler
{
	public WindowsLAFHandler(IActionAccess _acc)
	{
		super(_acc, "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
	}
}
