/*
 * The whole reply body is the markant bytes. Its size is the array length, Markant.SIZE, and read
 * and write copy those bytes as they are.
 */
package com.priretec.net.cscp.service.access;

import com.priretec.crypto.LANCrypto.Markant;
import com.priretec.net.cscp.service.CSCPData;

import java.nio.ByteBuffer;

/** Markant for the next login */
public class CSCP_Access_GetMarkant_Reply extends CSCPData {
    public byte[] markant = new byte[Markant.SIZE];

    public CSCP_Access_GetMarkant_Reply() {
    }

    /**
     * Fills markant from buf starting at off; fewer than Markant.SIZE bytes left there makes read
     * throw.
     */
    public CSCP_Access_GetMarkant_Reply(byte[] buf, int off) {
        setData(buf, off);
    }

    public int getSize() {
        return markant.length;
    }

    protected void read(ByteBuffer buf) {
        buf.get(markant);
    }

    protected void write(ByteBuffer buf) {
        buf.put(markant);
    }
}
