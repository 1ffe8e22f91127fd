/*
 * Holds one connected client's open files and directory listings in two maps keyed by integer
 * handles, issues those handles from separate counters, and resolves the client's file permissions
 * through CSCPSecurity by its name. Handlers look entries up by handle, and close releases
 * everything at the end.
 */
package com.priretec.net.cscp.server.file;

import com.priretec.net.cscp.server.CSClient;
import com.priretec.net.cscp.server.security.CSCPSecurity;
import com.priretec.net.cscp.server.security.FilePermission;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FSClient {
    private CSClient handle;
    private Map flist = new HashMap(16,0.9f);
    /**
     * Pre-incremented before use, so the first handle is 1 and 0 is never issued; numbers are not
     * reused after a close.
     */
    private int fcount = 0;
    private Map dlist = new HashMap(16, 0.9f);
    private int dcount = 0;

    public FSClient(CSClient _handle) {
    	handle = _handle;
    }

    @Override
    public String toString() {
        return handle.getName();
    }

    public void close() throws IOException {
        IOException err = null;
    	// Every file is closed even if one fails; the first IOException is kept and rethrown after
    	// both maps are cleared.
    	Iterator it = flist.values().iterator();
        while (it.hasNext()) {
            CSCPFileHandle fileHandle = (CSCPFileHandle) it.next();
            try {
                fileHandle.close();
            } catch (IOException e) {
                if (err == null)
                    err = e;
            }
        }
        flist.clear();
        dlist.clear();
        if (err != null)
            throw err;
    }

    public CSClient getHandle() {
        return handle;
    }

    public int fileOpen(CSCPFileHandle f) {
        flist.put(new Integer(++fcount), f);
        return fcount;
    }

    public void fileClose(int i) throws IOException {
        // Removed before closing, so the handle is gone even when close throws.
        CSCPFileHandle f=(CSCPFileHandle) flist.remove(new Integer(i));
        if (f!=null)
            f.close();
    }

    public CSCPFileHandle getFile(int i) {
        return (CSCPFileHandle) flist.get(new Integer(i));
    }

    public int dirOpen(CSCPDirIterator d) {
        dlist.put(new Integer(++dcount), d);
        return dcount;
    }

    public void dirClose(int i) {
        dlist.remove(new Integer(i));
    }

    public CSCPDirIterator getDir(int i) {
        return (CSCPDirIterator) dlist.get(new Integer(i));
    }

    public FilePermission getPermission(File path) {
        return CSCPSecurity.getPermission(handle.getName(), path);
    }

}
