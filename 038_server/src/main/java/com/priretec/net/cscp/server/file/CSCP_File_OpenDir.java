/*
 * Starts a directory listing: after a find-permission check it wraps the directory in a
 * CSCPDirIterator and registers it with the client, returning the handle that read-dir requests
 * use.
 */
package com.priretec.net.cscp.server.file;

import com.priretec.net.cscp.server.security.FilePermission;
import com.priretec.net.cscp.service.file.CSCP_File_OpenDir_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_OpenDir_Request;
import com.priretec.util.StringTools;

import java.io.File;

public class CSCP_File_OpenDir extends CSCP_File {

    @Override
    public byte[] process(FSClient c, byte[] buf) {
        CSCP_File_OpenDir_Request req=new CSCP_File_OpenDir_Request(buf, 0);
        CSCP_File_OpenDir_Reply reply = new CSCP_File_OpenDir_Reply();
        String path=StringTools.fromCString(req.path, "Cp866");
        // Handle 0 signals failure; FSClient numbers real handles from 1.
        if (path.length()==0) {
            reply.handle = 0;
            reply.state = -1;
            return reply.getData();
        }
        File dir = new File(path);
        FilePermission permission = c.getPermission(dir);
        // Only find permission is tested; whether the path exists or is a directory is left to
        // CSCPDirIterator.
        if (!permission.findAccess()) {
            reply.handle = 0;
            reply.state = -1;
            return reply.getData();
        }
        CSCPDirIterator di = new CSCPDirIterator(dir);
        reply.handle = c.dirOpen(di);
        reply.state = 0;
        return reply.getData();
    }

}
