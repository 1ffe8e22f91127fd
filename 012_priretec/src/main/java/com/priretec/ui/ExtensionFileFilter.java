/*
 * Swing file-chooser filter that accepts directories and any file whose name ends, ignoring case,
 * with one of the given suffixes, and builds its description from a display name plus the suffix
 * list.
 */
package com.priretec.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {

	private String[] extList;
	private String desc;

	public ExtensionFileFilter(String[] ext, String name) {
		extList = ext;
		StringBuffer sb = new StringBuffer(name);
		// A null or empty suffix list gives the description suffix " (*.*)" and lets every file
		// through; otherwise the name "Images" with {".gif", ".png"} gives "Images (*.gif,*.png)".
		if (extList == null || extList.length == 0) {
			sb.append(" (*.*)"); //$NON-NLS-1$
		} else {
			sb.append(" ("); //$NON-NLS-1$
			int n = extList.length;
			for (int i = 0; i < n; i++) {
				sb.append('*');
				sb.append(extList[i]);
				if (i != n - 1) {
					sb.append(','); //$NON-NLS-1$
				}
			}
			sb.append(')');
		}
		desc = sb.toString();
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		if (extList == null || extList.length == 0) {
			return true;
		}

		String fname = f.getName().toUpperCase();
		int n = extList.length;
		for (int i = 0; i < n; i++) {
			if (fname.endsWith(extList[i].toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return desc;
	}
}
