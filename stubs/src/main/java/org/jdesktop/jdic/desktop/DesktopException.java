/*
 * Stand-in for the JDIC desktop exception (org.jdesktop.jdic.desktop.DesktopException).
 */
package org.jdesktop.jdic.desktop;

public class DesktopException extends Exception {

	public DesktopException(String msg) {
		super(msg);
	}
}
