/*
 * Stand-in for the JDIC desktop class (org.jdesktop.jdic.desktop.Desktop): only the calls the
 * program makes, handed on to java.awt.Desktop.
 */
package org.jdesktop.jdic.desktop;

import java.net.URL;

public class Desktop {

	private Desktop() {
	}

	public static void browse(URL url) throws DesktopException {
		try {
			java.awt.Desktop.getDesktop().browse(url.toURI());
		} catch (Exception e) {
			throw new DesktopException(e.getMessage());
		}
	}
}
