/*
 * A login result holding only the inherited four-byte state; the second constructor parses it from
 * buf at off.
 */
package com.priretec.net.cscp.service.access;

import com.priretec.net.cscp.service.CSCPStateReply;

public class CSCP_Access_Login_Reply extends CSCPStateReply {

    public CSCP_Access_Login_Reply() {
    }

    public CSCP_Access_Login_Reply(byte[] buf, int off) {
        setData(buf, off);
    }
}
