/*
 * A directory entry: the state, a 260-byte name field, then attrib and size as ints, so getSize is
 * 4 + 260 + 8 = 272. The field order in read and write must stay identical.
 */
package com.priretec.net.cscp.service.file;

import com.priretec.net.cscp.service.CSCPStateReply;

import java.nio.ByteBuffer;

public class CSCP_File_ReadDir_Reply extends CSCPStateReply {
    public byte[] path = new byte[IFileConst.MAX_PATH];
    public int attrib;
    public int size;

    public CSCP_File_ReadDir_Reply() {
    }

    public CSCP_File_ReadDir_Reply(byte[] buf, int off) {
        setData(buf, off);
    }

    public int getSize() {
        return super.getSize() + IFileConst.MAX_PATH + 8;
    }

    protected void read(ByteBuffer buf) {
        super.read(buf);
        buf.get(path);
        attrib = buf.getInt();
        size = buf.getInt();
    }

    protected void write(ByteBuffer buf) {
        super.write(buf);
        buf.put(path).putInt(attrib).putInt(size);
    }
}
