/*
 * The source and target paths are two back-to-back MAX_PATH fields, 2 * 260 = 520 bytes. from
 * comes before to in both read and write.
 */
package com.priretec.net.cscp.service.file;

import com.priretec.net.cscp.service.CSCPData;

import java.nio.ByteBuffer;

public class CSCP_File_Move_Request extends CSCPData implements IFileConst {
    public byte[] from = new byte[MAX_PATH];
    public byte[] to = new byte[MAX_PATH];

    public CSCP_File_Move_Request() {
    }

    public CSCP_File_Move_Request(byte[] buf, int off) {
        setData(buf, off);
    }

    public int getSize() {
        return 2 * MAX_PATH;
    }

    protected void read(ByteBuffer buf) {
        buf.get(from).get(to);
    }

    protected void write(ByteBuffer buf) {
        buf.put(from).put(to);
    }
}
