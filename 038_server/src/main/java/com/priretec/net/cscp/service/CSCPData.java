package com.priretec.net.cscp.service;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A CSCP header, request or reply: fixed fields in little-endian order */
public abstract class CSCPData {

    /** Size of the fixed fields in bytes */
    public abstract int getSize();

    protected abstract void read(ByteBuffer buf);

    protected abstract void write(ByteBuffer buf);

    /** Reads the fields from buf at off */
    public void setData(byte[] buf, int off) {
        read(ByteBuffer.wrap(buf, off, buf.length - off).order(ByteOrder.LITTLE_ENDIAN));
    }

    /** Writes the fields into buf at off */
    public void getData(byte[] buf, int off) {
        write(ByteBuffer.wrap(buf, off, getSize()).order(ByteOrder.LITTLE_ENDIAN));
    }

    /** The fields as a new array */
    public byte[] getData() {
        byte[] buf = new byte[getSize()];
        getData(buf, 0);
        return buf;
    }

    /** Puts a zero-terminated string into a fixed field */
    public static void putCString(byte[] field, byte[] cstr) {
        if (cstr.length > field.length)
            throw new IllegalArgumentException("CSCP: string too long");
        System.arraycopy(cstr, 0, field, 0, cstr.length);
    }
}
