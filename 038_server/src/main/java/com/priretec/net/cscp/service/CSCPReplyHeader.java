package com.priretec.net.cscp.service;

import java.nio.ByteBuffer;

/** Header of a reply: service ID, state (0 - the service answered) and size of the data that follow */
public class CSCPReplyHeader extends CSCPData {
    public short sid;
    public short state;
    public short datasz;

    public CSCPReplyHeader() {
    }

    public CSCPReplyHeader(byte[] buf, int off) {
        setData(buf, off);
    }

    public int getSize() {
        return 6;
    }

    protected void read(ByteBuffer buf) {
        sid = buf.getShort();
        state = buf.getShort();
        datasz = buf.getShort();
    }

    protected void write(ByteBuffer buf) {
        buf.putShort(sid).putShort(state).putShort(datasz);
    }
}
