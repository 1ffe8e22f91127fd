package com.priretec.net.cscp.server.file;

import com.priretec.net.cscp.server.security.FilePermission;
import com.priretec.net.cscp.service.file.IFileConst;

import java.io.File;

abstract public class CSCP_File implements IFSFunction, IFileConst {
    protected boolean checkAccess(FilePermission permission, String path, int mode) {
        boolean exist=new File(path).exists();
        if ((mode&1)==1 && !permission.writeAccess()) return false;
        if ((mode&2)==2 && (!permission.writeAccess() || !permission.readAccess())) return false;
        if ((mode&1)!=1 && (mode&2)!=2 && !permission.readAccess()) return false;
        if ((mode&0x20)==32 && !exist && !permission.createAccess()) return false;
        return true;
    }

}
