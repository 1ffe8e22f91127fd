/*
 * Reports the current length of an open file by handle, with len and state both -1 when the handle
 * is unknown or the length cannot be read.
 */
package com.priretec.net.cscp.server.file;

import com.priretec.net.cscp.server.Main;
import com.priretec.net.cscp.service.file.CSCP_File_Length_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Length_Request;

import java.io.IOException;

public class CSCP_File_Length extends CSCP_File {

    @Override
    public byte[] process(FSClient c, byte[] buf) {
        CSCP_File_Length_Request req=new CSCP_File_Length_Request(buf, 0);
        CSCP_File_Length_Reply reply = new CSCP_File_Length_Reply();
        CSCPFileHandle fh=c.getFile(req.handle);
        if (fh==null) {
            reply.len = -1;
            reply.state = -1;
            // With no handle there is no file name, so the report carries the message where other
            // calls pass the name.
            Main.ref.reflectOperation(c.getHandle(), 2,3, reply.state==0, "bad file handle");
            return reply.getData();
        }
        try {
            // No read permission is checked here; any open handle may query its length.
            reply.len = (int) fh.f.length();
            reply.state = 0;
        } catch (IOException ex) {
            reply.len = -1;
            reply.state = -1;
        }
        Main.ref.reflectOperation(c.getHandle(), 2,3, reply.state==0, fh.fname);
        return reply.getData();
    }

}
