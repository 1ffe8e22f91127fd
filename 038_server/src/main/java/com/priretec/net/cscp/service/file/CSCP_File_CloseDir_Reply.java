/*
 * The reply to closing a directory handle carries only the inherited four-byte state, which can be
 * parsed from buf at off.
 */
package com.priretec.net.cscp.service.file;

import com.priretec.net.cscp.service.CSCPStateReply;

public class CSCP_File_CloseDir_Reply extends CSCPStateReply {

    public CSCP_File_CloseDir_Reply() {
    }

    public CSCP_File_CloseDir_Reply(byte[] buf, int off) {
        setData(buf, off);
    }
}
