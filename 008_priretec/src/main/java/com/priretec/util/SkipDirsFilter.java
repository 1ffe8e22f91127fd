/*
 * Accepts only regular files that are not hidden; directories are rejected.
 */
package com.priretec.util;

import java.io.File;
import java.io.FileFilter;

public class SkipDirsFilter implements FileFilter {
	public boolean accept(File f) {
		return f.isFile() && !f.isHidden();
	}
}
