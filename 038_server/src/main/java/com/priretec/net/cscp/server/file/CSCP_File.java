/*
 * Base for the file-request handlers, supplying a shared check of open flags against a
 * FilePermission.
 */
package com.priretec.net.cscp.server.file;

import com.priretec.net.cscp.server.security.FilePermission;
import com.priretec.net.cscp.service.file.IFileConst;

import java.io.File;

abstract public class CSCP_File implements IFSFunction, IFileConst {
    /**
     * Returns false at the first rule the flags break: write-only needs write, read-write needs
     * read and write, neither flag needs read, and O_CREAT needs create only when the path does
     * not yet exist.
     */
    protected boolean checkAccess(FilePermission permission, String path, int mode) {
        boolean exist=new File(path).exists();
        if ((mode&O_WRONLY)==O_WRONLY && !permission.writeAccess()) return false;
        if ((mode&O_RDWR)==O_RDWR && (!permission.writeAccess() || !permission.readAccess())) return false;
        if ((mode&O_WRONLY)!=O_WRONLY && (mode&O_RDWR)!=O_RDWR && !permission.readAccess()) return false;
        if ((mode&O_CREAT)==O_CREAT && !exist && !permission.createAccess()) return false;
        return true;
    }

}
