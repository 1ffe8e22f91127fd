/*
 * Resolves a file name against a base directory. An absolute name is returned as it stands;
 * otherwise each segment, split on either slash kind, is applied in turn, with ".." moving to the
 * parent and "." skipped.
 */
package com.priretec.util.fs;

import java.io.File;
import java.util.StringTokenizer;

public class Path {
    public static File resolveFile(String fileName, File baseDir) {
        File file = new File(fileName);
        if (file.isAbsolute()) {
            return file;
        }
        file = new File(baseDir.getAbsolutePath());
        StringTokenizer tok = new StringTokenizer(fileName.replace("\\", "/"), "/", false);
        while (tok.hasMoreTokens()) {
            String part = tok.nextToken();
            if (part.equals("..")) {
                // At the filesystem root ".." stays at the root, e.g. base "/a" with "../../x"
                // gives "/x".
                file = file.getParentFile() != null ? file.getParentFile() : file;
            } else if (part.equals(".")) {
                // текущий каталог пропускается
            } else {
                file = new File(file, part);
            }
        }
        return new File(file.getAbsolutePath());
    }
}
