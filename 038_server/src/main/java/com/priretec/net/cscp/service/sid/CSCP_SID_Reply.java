/*
 * The SID service reply: the four-byte state, then the two-byte service ID, 6 bytes in all. The
 * superclass is called first in read and write.
 */
package com.priretec.net.cscp.service.sid;

import com.priretec.net.cscp.service.CSCPStateReply;

import java.nio.ByteBuffer;

/** ID of the service asked for; state 0 - found */
public class CSCP_SID_Reply extends CSCPStateReply {
    public short sid;

    public CSCP_SID_Reply() {
    }

    public CSCP_SID_Reply(byte[] buf, int off) {
        setData(buf, off);
    }

    public int getSize() {
        return super.getSize() + 2;
    }

    protected void read(ByteBuffer buf) {
        super.read(buf);
        sid = buf.getShort();
    }

    protected void write(ByteBuffer buf) {
        super.write(buf);
        buf.putShort(sid);
    }
}
