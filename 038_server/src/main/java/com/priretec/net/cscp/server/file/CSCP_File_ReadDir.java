/*
 * Returns the next entry of an open directory listing: its name, a subdirectory or hidden
 * attribute bitmask, and its size. A state of -1 means an unknown handle or an exhausted listing.
 */
package com.priretec.net.cscp.server.file;

import com.priretec.net.cscp.service.file.CSCP_File_ReadDir_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_ReadDir_Request;
import com.priretec.net.cscp.service.file.IFileConst;
import com.priretec.util.StringTools;

import java.io.File;

public class CSCP_File_ReadDir implements IFSFunction, IFileConst {

    @Override
    public byte[] process(FSClient c, byte[] buf) {
        CSCP_File_ReadDir_Request req=new CSCP_File_ReadDir_Request(buf,0);
        CSCP_File_ReadDir_Reply reply = new CSCP_File_ReadDir_Reply();
        CSCPDirIterator di=c.getDir(req.handle);
        if (di==null) {
            reply.state = -1;
            return reply.getData();
        }
        File f = di.getNext();
        if (f==null) {
            reply.state = -1;
            return reply.getData();
        }
        byte[] path=StringTools.getCString(f.getName(), "Cp866");
        // The name is encoded in Cp866 and copied into the start of the reply's fixed path buffer.
        System.arraycopy(path, 0, reply.path, 0, path.length);
        reply.attrib = 0;
        if (f.isDirectory())
            reply.attrib |= A_SUBDIR;
        try {
            if (f.isHidden())
                reply.attrib |= A_HIDDEN;
        } catch (Throwable e) {
            // hidden flag is optional; ignore failures
        }
        // For a directory File.length is unspecified, so this size carries no meaning there.
        reply.size = (int) f.length();
        reply.state = 0;
        return reply.getData();
    }

}
