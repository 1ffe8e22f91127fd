/*
 * Accepts file names that end with any suffix in a list, ignoring case, for both the File and the
 * directory-plus-name filter interfaces.
 */
package com.priretec.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 *  FileName filter
 */
public class ExtensionFileFilter implements FilenameFilter, FileFilter {

    private String[] extList;

    public ExtensionFileFilter (String ext) {
        extList = new String[]{ext};
    }

    public ExtensionFileFilter (String[] _extList) {
        extList = _extList;
    }

    public boolean accept (File f) {
        return accept (f.getParentFile (), f.getName ());
    }


    public boolean accept (File dir, String name) {
        // A null or empty list accepts every name. Otherwise a plain endsWith test decides, so a
        // list holding ".txt" accepts "A.TXT".
        if (extList == null || extList.length == 0) {
            return true;
        }
        String fname = name.toUpperCase ();
        for (int i = 0; i < extList.length; i++) {
            if (fname.endsWith (extList[i].toUpperCase ())) {
                return true;
            }
        }
        return false;
    }
}
