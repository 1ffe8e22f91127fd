/*
 * Reads up to the requested byte count from an open file and returns the encoded reply header
 * followed directly by the data bytes in one array.
 */
package com.priretec.net.cscp.server.file;

import com.priretec.net.cscp.server.Main;
import com.priretec.net.cscp.service.file.CSCP_File_Read_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Read_Request;

import java.io.IOException;

public class CSCP_File_Read extends CSCP_File {

    @Override
    public byte[] process(FSClient c, byte[] buf) {
        CSCP_File_Read_Request req=new CSCP_File_Read_Request(buf, 0);
        CSCP_File_Read_Reply reply = new CSCP_File_Read_Reply();
        CSCPFileHandle fh=c.getFile(req.handle);
        if (fh==null) {
            reply.state = -1;
            Main.ref.reflectOperation(c.getHandle(), 2,4, reply.state==0, "bad file handle");
            return reply.getData();
        }
        if (!fh.permission.readAccess()) {
            reply.state = -1;
            Main.ref.reflectOperation(c.getHandle(), 2,4, false, "access denied");
            return reply.getData();
        }
        // A negative size fails, and the report carries the file name rather than a reason.
        if (req.size < 0) {
            reply.state = -1;
            Main.ref.reflectOperation(c.getHandle(), 2,4, false, fh.fname);
            return reply.getData();
        }
        // Capped at 32767 because reply.size is a short; a request for 40000 bytes reads at most
        // 32767.
        int size = Math.min(req.size, (int) Short.MAX_VALUE);
        try {
            byte[] databuf=new byte[size];
            reply.size = (short) fh.f.read(databuf, 0, size);
            reply.state = 0;
            // read returns -1 at end of file, which is clamped to 0 so the reply is a header with
            // no data.
            reply.size=(reply.size>0)?reply.size:0;
            int replysz=reply.getSize();
            // Sized for the header plus only the bytes actually read: a 100-byte request that gets
            // 60 bytes yields header plus 60.
            byte[] retbuf=new byte[replysz+reply.size];
            reply.getData(retbuf, 0);
            System.arraycopy(databuf, 0, retbuf, replysz, reply.size);
            Main.ref.reflectOperation(c.getHandle(), 2,4, reply.state==0, fh.fname);
            return retbuf;
        } catch (IOException e) {
            reply.state = -1;
            Main.ref.reflectOperation(c.getHandle(), 2,4, reply.state==0, fh.fname);
        }
        return reply.getData();
    }

}
