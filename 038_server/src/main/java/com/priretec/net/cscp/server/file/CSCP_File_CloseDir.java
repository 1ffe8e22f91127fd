/*
 * Releases a directory listing handle; the reply always reports success, even for a handle that
 * was never opened, since dirClose only removes any map entry.
 */
package com.priretec.net.cscp.server.file;

import com.priretec.net.cscp.service.file.CSCP_File_CloseDir_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_CloseDir_Request;

public class CSCP_File_CloseDir implements IFSFunction {

    @Override
    public byte[] process(FSClient c, byte[] buf) {
        CSCP_File_CloseDir_Request req=new CSCP_File_CloseDir_Request(buf, 0);
        CSCP_File_CloseDir_Reply reply = new CSCP_File_CloseDir_Reply();
        c.dirClose(req.handle);
        reply.state = 0;
        return reply.getData();
    }

}
