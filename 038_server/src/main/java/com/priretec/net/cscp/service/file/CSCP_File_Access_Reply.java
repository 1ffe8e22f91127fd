/*
 * The result of an access check: only the inherited four-byte state, parsed from buf at off.
 */
package com.priretec.net.cscp.service.file;

import com.priretec.net.cscp.service.CSCPStateReply;

public class CSCP_File_Access_Reply extends CSCPStateReply {

    public CSCP_File_Access_Reply() {
    }

    public CSCP_File_Access_Reply(byte[] buf, int off) {
        setData(buf, off);
    }
}
