/*
 * Asks for the next entry of an open directory; the layout is only the inherited handle.
 */
package com.priretec.net.cscp.service.file;

public class CSCP_File_ReadDir_Request extends CSCPFileHandleRequest {

    public CSCP_File_ReadDir_Request() {
    }

    public CSCP_File_ReadDir_Request(byte[] buf, int off) {
        setData(buf, off);
    }
}
