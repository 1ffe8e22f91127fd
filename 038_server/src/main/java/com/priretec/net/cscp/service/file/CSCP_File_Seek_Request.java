/*
 * The handle, offset and origin are three ints, 4 + 4 + 4 = 12 bytes. offset is signed, so a seek
 * from the current position or the end may move backwards.
 */
package com.priretec.net.cscp.service.file;

import java.nio.ByteBuffer;

public class CSCP_File_Seek_Request extends CSCPFileHandleRequest {
    public int offset;
    /** 0 - from the start, 1 - from the current position, 2 - from the end */
    public int origin;

    public CSCP_File_Seek_Request() {
    }

    public CSCP_File_Seek_Request(byte[] buf, int off) {
        setData(buf, off);
    }

    public int getSize() {
        return super.getSize() + 8;
    }

    protected void read(ByteBuffer buf) {
        super.read(buf);
        offset = buf.getInt();
        origin = buf.getInt();
    }

    protected void write(ByteBuffer buf) {
        super.write(buf);
        buf.putInt(offset).putInt(origin);
    }
}
