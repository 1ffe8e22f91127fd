/*
 * The reply to erasing a path carries only the inherited four-byte state.
 */
package com.priretec.net.cscp.service.file;

import com.priretec.net.cscp.service.CSCPStateReply;

public class CSCP_File_Erase_Reply extends CSCPStateReply {

    public CSCP_File_Erase_Reply() {
    }

    public CSCP_File_Erase_Reply(byte[] buf, int off) {
        setData(buf, off);
    }
}
