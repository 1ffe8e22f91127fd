package com.priretec.net.cscp.server.file;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Entries of a directory, or of the directory of a mask such as dir/*.* (with * and ?);
 * a missing directory has none.
 */
public class CSCPDirIterator {

    private File[] files;
    private int next = 0;

    public CSCPDirIterator(File dir) {
        Pattern mask = null;
        if (!dir.isDirectory()) {
            // as in DOS, *.* takes names without an extension too
            String name = dir.getName().equals("*.*") ? "*" : dir.getName();
            StringBuilder re = new StringBuilder();
            for (int i = 0; i < name.length(); i++) {
                char ch = name.charAt(i);
                re.append(ch == '*' ? ".*" : ch == '?' ? "." : Pattern.quote(String.valueOf(ch)));
            }
            mask = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
            dir = dir.getParentFile();
        }
        files = dir == null ? null : dir.listFiles();
        if (files == null)
            files = new File[0];
        if (mask != null) {
            int n = 0;
            for (int i = 0; i < files.length; i++)
                if (mask.matcher(files[i].getName()).matches())
                    files[n++] = files[i];
            File[] res = new File[n];
            System.arraycopy(files, 0, res, 0, n);
            files = res;
        }
    }

    /** Next entry, or null after the last */
    public File getNext() {
        return next < files.length ? files[next++] : null;
    }
}
