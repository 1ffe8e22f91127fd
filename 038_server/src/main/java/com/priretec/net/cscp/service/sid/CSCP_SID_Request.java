package com.priretec.net.cscp.service.sid;

import com.priretec.net.cscp.service.CSCPData;

import java.nio.ByteBuffer;

/** Asks the ID of the service of the name (all the data) */
public class CSCP_SID_Request extends CSCPData {
    public byte[] name = new byte[0];

    public CSCP_SID_Request() {
    }

    public CSCP_SID_Request(byte[] buf, int off) {
        setData(buf, off);
    }

    public int getSize() {
        return name.length;
    }

    protected void read(ByteBuffer buf) {
        name = new byte[buf.remaining()];
        buf.get(name);
    }

    protected void write(ByteBuffer buf) {
        buf.put(name);
    }
}
