/*
 * The state is followed by an int file handle, 4 + 4 = 8 bytes. The superclass is called first, so
 * the state stays at the front of the buffer.
 */
package com.priretec.net.cscp.service.file;

import com.priretec.net.cscp.service.CSCPStateReply;

import java.nio.ByteBuffer;

public class CSCP_File_Open_Reply extends CSCPStateReply {
    public int handle;

    public CSCP_File_Open_Reply() {
    }

    public CSCP_File_Open_Reply(byte[] buf, int off) {
        setData(buf, off);
    }

    public int getSize() {
        return super.getSize() + 4;
    }

    protected void read(ByteBuffer buf) {
        super.read(buf);
        handle = buf.getInt();
    }

    protected void write(ByteBuffer buf) {
        super.write(buf);
        buf.putInt(handle);
    }
}
