/*
 * The handle is followed by the int count of bytes to read, 4 + 4 = 8 bytes; the superclass is
 * called first to keep the handle in front.
 */
package com.priretec.net.cscp.service.file;

import java.nio.ByteBuffer;

public class CSCP_File_Read_Request extends CSCPFileHandleRequest {
    public int size;

    public CSCP_File_Read_Request() {
    }

    public CSCP_File_Read_Request(byte[] buf, int off) {
        setData(buf, off);
    }

    public int getSize() {
        return super.getSize() + 4;
    }

    protected void read(ByteBuffer buf) {
        super.read(buf);
        size = buf.getInt();
    }

    protected void write(ByteBuffer buf) {
        super.write(buf);
        buf.putInt(size);
    }
}
