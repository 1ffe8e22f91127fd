/*
 * Remembers a file's modification time and length and reports each change once, because
 * checkFileChanged stores the new values when either differs. An absent file is logged as an alert
 * at construction and on every check, and java.io.File reports 0 for both values in that case.
 */
package com.priretec.net.cscp.server.security;

import com.priretec.util.Msg;

import java.io.File;

public class FileStateHolder {

    private final String fileName;
    private final File file;
    private long lastModified;
    private long length;

    public FileStateHolder(String fileName) {
        this.fileName = fileName;
        file = new File(this.fileName);
        checkFileExists();
        saveFileState();
    }

    private synchronized void saveFileState() {
        lastModified = file.lastModified();
        length = file.length();
    }

    public synchronized boolean checkFileChanged() {
        checkFileExists();
        long newLastModified = file.lastModified();
        long newLength = file.length();
        if (lastModified != newLastModified || newLength != length) {
            saveFileState();
            return true;
        }
        return false;
    }
    
    private void checkFileExists() {
        if (!file.exists()) {
            Msg.message(Msg.ALERT,"File with users and passwords " + file.getName() + " does not exist.");
        }
    }
    
}
