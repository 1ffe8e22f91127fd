/*
 * The base for path requests: a fixed MAX_PATH (260) byte path, copied raw, that the Open, Access,
 * Erase and OpenDir requests reuse.
 */
package com.priretec.net.cscp.service.file;

import com.priretec.net.cscp.service.CSCPData;

import java.nio.ByteBuffer;

/** Request on a path */
public class CSCPFilePathRequest extends CSCPData implements IFileConst {
    public byte[] path = new byte[MAX_PATH];

    public int getSize() {
        return MAX_PATH;
    }

    protected void read(ByteBuffer buf) {
        buf.get(path);
    }

    protected void write(ByteBuffer buf) {
        buf.put(path);
    }
}
