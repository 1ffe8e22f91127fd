/*
 * The markant, public key, password and user name follow each other with no padding, so getSize is
 * their sum and read and write must keep this order.
 */
package com.priretec.net.cscp.service.access;

import com.priretec.crypto.LANCrypto.CryptoKey;
import com.priretec.crypto.LANCrypto.Markant;
import com.priretec.net.cscp.service.CSCPData;

import java.nio.ByteBuffer;

/** Login: the markant given, the client's public key, the encrypted password and the user name */
public class CSCP_Access_Login_Request extends CSCPData implements IAccessConst {
    public byte[] markant = new byte[Markant.SIZE];
    public byte[] pubkey = new byte[CryptoKey.SIZE];
    /**
     * The password field is NAME_SIZE bytes wide, as the name field is, and its bytes are copied
     * raw without decoding.
     */
    public byte[] password = new byte[NAME_SIZE];
    public byte[] srv_usr_name = new byte[NAME_SIZE];

    public CSCP_Access_Login_Request() {
    }

    public CSCP_Access_Login_Request(byte[] buf, int off) {
        setData(buf, off);
    }

    public int getSize() {
        // With NAME_SIZE 128, the two name-sized fields add 256 bytes to the markant and key
        // sizes.
        return Markant.SIZE + CryptoKey.SIZE + 2 * NAME_SIZE;
    }

    protected void read(ByteBuffer buf) {
        buf.get(markant).get(pubkey).get(password).get(srv_usr_name);
    }

    protected void write(ByteBuffer buf) {
        buf.put(markant).put(pubkey).put(password).put(srv_usr_name);
    }
}
