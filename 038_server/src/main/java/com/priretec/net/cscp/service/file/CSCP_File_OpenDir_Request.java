/*
 * Opens a directory; the layout is only the inherited 260-byte path field.
 */
package com.priretec.net.cscp.service.file;

public class CSCP_File_OpenDir_Request extends CSCPFilePathRequest {

    public CSCP_File_OpenDir_Request() {
    }

    public CSCP_File_OpenDir_Request(byte[] buf, int off) {
        setData(buf, off);
    }
}
