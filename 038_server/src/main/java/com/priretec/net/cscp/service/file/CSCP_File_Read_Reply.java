/*
 * The state and a two-byte size make 6 bytes. The data bytes are sent outside this object, so
 * getSize does not count them.
 */
package com.priretec.net.cscp.service.file;

import com.priretec.net.cscp.service.CSCPStateReply;

import java.nio.ByteBuffer;

public class CSCP_File_Read_Reply extends CSCPStateReply {
    /** size bytes of data follow */
    public short size;

    public CSCP_File_Read_Reply() {
    }

    public CSCP_File_Read_Reply(byte[] buf, int off) {
        setData(buf, off);
    }

    public int getSize() {
        return super.getSize() + 2;
    }

    protected void read(ByteBuffer buf) {
        super.read(buf);
        size = buf.getShort();
    }

    protected void write(ByteBuffer buf) {
        super.write(buf);
        buf.putShort(size);
    }
}
