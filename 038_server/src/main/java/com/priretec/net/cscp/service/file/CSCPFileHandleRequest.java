/*
 * The base for the Close, CloseDir, Length, ReadDir, Read, Seek and Write requests: a
 * little-endian four-byte handle that their fields follow.
 */
package com.priretec.net.cscp.service.file;

import com.priretec.net.cscp.service.CSCPData;

import java.nio.ByteBuffer;

/** Request on an open file or directory */
public class CSCPFileHandleRequest extends CSCPData {
    public int handle;

    public int getSize() {
        return 4;
    }

    protected void read(ByteBuffer buf) {
        handle = buf.getInt();
    }

    protected void write(ByteBuffer buf) {
        buf.putInt(handle);
    }
}
