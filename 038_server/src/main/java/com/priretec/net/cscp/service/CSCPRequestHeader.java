package com.priretec.net.cscp.service;

import java.nio.ByteBuffer;

/** Header of a request: service ID, function and size of the data that follow */
public class CSCPRequestHeader extends CSCPData {
    public short sid;
    public short func;
    public int datasz;

    public int getSize() {
        return 8;
    }

    protected void read(ByteBuffer buf) {
        sid = buf.getShort();
        func = buf.getShort();
        datasz = buf.getInt();
    }

    protected void write(ByteBuffer buf) {
        buf.putShort(sid).putShort(func).putInt(datasz);
    }
}
