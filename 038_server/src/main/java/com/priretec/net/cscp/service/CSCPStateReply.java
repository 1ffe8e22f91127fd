/*
 * A four-byte reply holding one little-endian int; subclasses call super.read and super.write
 * first, so their fields come after it.
 */
package com.priretec.net.cscp.service;

import java.nio.ByteBuffer;

/** Reply that carries only its state: 0 - success */
public class CSCPStateReply extends CSCPData {
    public int state;

    public int getSize() {
        return 4;
    }

    protected void read(ByteBuffer buf) {
        state = buf.getInt();
    }

    protected void write(ByteBuffer buf) {
        buf.putInt(state);
    }
}
