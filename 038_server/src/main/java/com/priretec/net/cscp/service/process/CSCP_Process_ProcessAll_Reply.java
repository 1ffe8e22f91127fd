package com.priretec.net.cscp.service.process;

import com.priretec.net.cscp.service.CSCPStateReply;

/** Result of the processing of all files */
public class CSCP_Process_ProcessAll_Reply extends CSCPStateReply {

    public CSCP_Process_ProcessAll_Reply() {
    }

    public CSCP_Process_ProcessAll_Reply(byte[] buf, int off) {
        setData(buf, off);
    }
}
