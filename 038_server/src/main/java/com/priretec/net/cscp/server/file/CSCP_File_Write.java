/*
 * Writes a block of data to an open file after a write-permission check and reflects the result
 * with the file name.
 */
package com.priretec.net.cscp.server.file;

import com.priretec.net.cscp.server.Main;
import com.priretec.net.cscp.service.file.CSCP_File_Write_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Write_Request;

import java.io.IOException;

public class CSCP_File_Write extends CSCP_File {

    @Override
    public byte[] process(FSClient c, byte[] buf) {
        CSCP_File_Write_Request req=new CSCP_File_Write_Request(buf, 0);
        CSCP_File_Write_Reply reply = new CSCP_File_Write_Reply();
        // The request's encoded size is the offset in buf where payload bytes start, since the
        // data follows the header in the same array.
        int data=req.getSize();
        CSCPFileHandle fh=c.getFile(req.handle);
        if (fh==null) {
            reply.state = -1;
            Main.ref.reflectOperation(c.getHandle(), 2,5, reply.state==0, "bad file handle");
            return reply.getData();
        }
        if (!fh.permission.writeAccess()) {
            reply.state = -1;
            Main.ref.reflectOperation(c.getHandle(), 2,5, false, "access denied");
            return reply.getData();
        }
        try {
            // Append handles always write at the current end, whatever any earlier seek set.
            if (fh.append) fh.f.seek(fh.f.length());
            fh.f.write(buf, data, req.size);
            // On success the reply echoes the requested size.
            reply.size = req.size;
            reply.state = 0;
        } catch (IOException e) {
            reply.state = -1;
        }
        Main.ref.reflectOperation(c.getHandle(), 2,5, reply.state==0, fh.fname);
        return reply.getData();
    }

}
