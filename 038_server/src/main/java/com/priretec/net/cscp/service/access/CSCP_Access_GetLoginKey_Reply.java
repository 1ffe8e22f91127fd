/*
 * The whole reply body is the server key bytes. Its size is the pubkey array length,
 * CryptoKey.SIZE, and read and write copy those bytes as they are.
 */
package com.priretec.net.cscp.service.access;

import com.priretec.crypto.LANCrypto.CryptoKey;
import com.priretec.net.cscp.service.CSCPData;

import java.nio.ByteBuffer;

/** Public key of the server for the login */
public class CSCP_Access_GetLoginKey_Reply extends CSCPData {
    public byte[] pubkey = new byte[CryptoKey.SIZE];

    public CSCP_Access_GetLoginKey_Reply() {
    }

    /**
     * Fills pubkey from buf starting at off; fewer than CryptoKey.SIZE bytes left there makes read
     * throw.
     */
    public CSCP_Access_GetLoginKey_Reply(byte[] buf, int off) {
        setData(buf, off);
    }

    public int getSize() {
        return pubkey.length;
    }

    protected void read(ByteBuffer buf) {
        buf.get(pubkey);
    }

    protected void write(ByteBuffer buf) {
        buf.put(pubkey);
    }
}
