/*
 * Bundles an open RandomAccessFile with its path, open mode, permission and append flag; request
 * handlers read these fields directly after looking a handle up in FSClient.
 */
package com.priretec.net.cscp.server.file;

import com.priretec.net.cscp.server.security.FilePermission;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CSCPFileHandle {

    RandomAccessFile f;
    String fname;
    FilePermission permission;
    boolean append;
    String mode;

    public CSCPFileHandle(String _fname, String _mode, RandomAccessFile _f, FilePermission _permission, boolean _append) {
        fname=_fname;
        mode=_mode;
        f=_f;
        permission=_permission;
        append=_append;
    }

    public void close() throws IOException {
        f.close();
    }


}
