/*
 * Erases a path; the layout is only the inherited 260-byte path.
 */
package com.priretec.net.cscp.service.file;

public class CSCP_File_Erase_Request extends CSCPFilePathRequest {

    public CSCP_File_Erase_Request() {
    }

    public CSCP_File_Erase_Request(byte[] buf, int off) {
        setData(buf, off);
    }
}
