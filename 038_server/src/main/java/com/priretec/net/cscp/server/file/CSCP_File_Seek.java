/*
 * Moves an open file's position and replies with the resulting absolute offset, or state -1 for an
 * unknown handle or an I/O failure.
 */
package com.priretec.net.cscp.server.file;

import com.priretec.net.cscp.service.file.CSCP_File_Seek_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Seek_Request;

import java.io.IOException;

public class CSCP_File_Seek extends CSCP_File {

    @Override
    public byte[] process(FSClient c, byte[] buf) {
        CSCP_File_Seek_Request req=new CSCP_File_Seek_Request(buf, 0);
        CSCP_File_Seek_Reply reply = new CSCP_File_Seek_Reply();
        CSCPFileHandle fh=c.getFile(req.handle);
        if (fh==null) {
            reply.state = -1;
            return reply.getData();
        }
        try {
            long pos=req.offset;
            // Origin 1 is relative to the current position, 2 to the file end, anything else
            // absolute; e.g. length 100 with origin 2 and offset -10 seeks to 90.
            switch (req.origin) {
                case 1: pos=fh.f.getFilePointer()+req.offset; break;
                case 2: pos=fh.f.length()+req.offset; break;
                default:
                    pos=req.offset;
            }
            fh.f.seek(pos);
            reply.offset = (int) pos;
            reply.state = 0;
        } catch (IOException e) {
            reply.state = -1;
        }
        return reply.getData();
    }

}
