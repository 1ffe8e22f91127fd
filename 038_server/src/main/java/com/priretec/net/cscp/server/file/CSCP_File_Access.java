/*
 * Answers an access query for a path: the reply state is 0 only when both the client's permission
 * and the filesystem allow the requested mode, otherwise -1.
 */
package com.priretec.net.cscp.server.file;

import com.priretec.net.cscp.server.security.FilePermission;
import com.priretec.net.cscp.service.file.CSCP_File_Access_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Access_Request;
import com.priretec.util.StringTools;

import java.io.File;

public class CSCP_File_Access extends CSCP_File {

    @Override
    public byte[] process(FSClient c, byte[] buf) {
        CSCP_File_Access_Request req = new CSCP_File_Access_Request(buf, 0);
        CSCP_File_Access_Reply reply = new CSCP_File_Access_Reply();
        String path=StringTools.fromCString(req.path, "Cp866");
        // An empty decoded path or a missing file fails at once, before any permission lookup.
        if (path.length()==0) {
            reply.state=-1;
            return reply.getData();
        }
        File file = new File(path);
        if (!file.exists()) {
            reply.state=-1;
            return reply.getData();
        }
        FilePermission perm=c.getPermission(file);
        // Starts at failure, so any mode other than 0, 2, 4 or 6 leaves state at -1.
        reply.state=-1;
        switch (req.mode){
            case 0:
            case 4:
                if (perm.readAccess() && file.canRead())
                    reply.state=0;
                break;
            case 2:
            case 6:
                // Mode 6 also needs read rights; for mode 2 the first clause in the parenthesis is
                // true, so only write is checked.
                if (perm.writeAccess() && file.canWrite() && (req.mode!=6 || (perm.readAccess() && file.canRead())))
                    reply.state=0;
                break;
        }
        return reply.getData();
    }

}
