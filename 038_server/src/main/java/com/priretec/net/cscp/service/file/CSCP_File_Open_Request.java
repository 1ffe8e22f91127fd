/*
 * The 260-byte path is followed by a four-byte mode, 264 bytes in all; read and write call the
 * superclass first to keep that order.
 */
package com.priretec.net.cscp.service.file;

import java.nio.ByteBuffer;

public class CSCP_File_Open_Request extends CSCPFilePathRequest {
    public int mode;

    public CSCP_File_Open_Request() {
    }

    public CSCP_File_Open_Request(byte[] buf, int off) {
        setData(buf, off);
    }

    public int getSize() {
        return super.getSize() + 4;
    }

    protected void read(ByteBuffer buf) {
        super.read(buf);
        mode = buf.getInt();
    }

    protected void write(ByteBuffer buf) {
        super.write(buf);
        buf.putInt(mode);
    }
}
