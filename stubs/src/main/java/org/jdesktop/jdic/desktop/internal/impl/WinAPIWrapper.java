/*
 * Stand-in for the JDIC native Windows wrapper (org.jdesktop.jdic.desktop.internal.impl.WinAPIWrapper).
 * It asks the Windows registry for the program bound to a file's verb; there is no Windows registry
 * here, so no program is bound and the answer is null, as Windows gives for an unknown file type.
 */
package org.jdesktop.jdic.desktop.internal.impl;

public class WinAPIWrapper {

	private WinAPIWrapper() {
	}

	public static String WinAssocQueryString(String fileOrExt, String verb) {
		return null;
	}
}
