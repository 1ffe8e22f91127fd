/*
 * The one field is a fixed NAME_SIZE (128) byte block copied raw. A shorter name leaves the rest
 * of the zero-filled array untouched, as happens when it is filled with putCString.
 */
package com.priretec.net.cscp.service.access;

import com.priretec.net.cscp.service.CSCPData;

import java.nio.ByteBuffer;

/** Logout from the server of the name */
public class CSCP_Access_Logout_Request extends CSCPData implements IAccessConst {
    public byte[] srv_name = new byte[NAME_SIZE];

    public CSCP_Access_Logout_Request() {
    }

    public CSCP_Access_Logout_Request(byte[] buf, int off) {
        setData(buf, off);
    }

    public int getSize() {
        return NAME_SIZE;
    }

    protected void read(ByteBuffer buf) {
        buf.get(srv_name);
    }

    protected void write(ByteBuffer buf) {
        buf.put(srv_name);
    }
}
