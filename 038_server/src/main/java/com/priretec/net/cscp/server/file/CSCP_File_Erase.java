/*
 * Deletes one file for a client after a delete-permission check, logging and reflecting each
 * outcome: bad path, access denied, or the result of File.delete.
 */
package com.priretec.net.cscp.server.file;

import com.priretec.net.cscp.server.Main;
import com.priretec.net.cscp.server.security.FilePermission;
import com.priretec.net.cscp.service.file.CSCP_File_Erase_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Erase_Request;
import com.priretec.util.Msg;
import com.priretec.util.StringTools;

import java.io.File;

public class CSCP_File_Erase extends CSCP_File {

    @Override
    public byte[] process(FSClient c, byte[] buf) {
        CSCP_File_Erase_Request req=new CSCP_File_Erase_Request(buf, 0);
        CSCP_File_Erase_Reply reply = new CSCP_File_Erase_Reply();
        String path=StringTools.fromCString(req.path, "Cp866");
        // The decoded path is empty here, so the report uses the raw request bytes, trimmed, to
        // show what was sent.
        if (path.length()==0) {
            reply.state = -1;
            Msg.message(Msg.DIAGNOSTIC, c + " Erase failed - bad path");
            Main.ref.reflectOperation(c.getHandle(), 2,7, reply.state==0, new String(req.path).trim(), "bad path");
            return reply.getData();
        }
        File file = new File(path);
        FilePermission permission = c.getPermission(file);
        // Only delete permission is consulted; existence is not checked first, so a missing file
        // reaches delete and yields -1.
        if (!permission.deleteAccess()) {
            reply.state = -1;
            Msg.message(Msg.DIAGNOSTIC, c + " Erase failed - access denied");
            Main.ref.reflectOperation(c.getHandle(), 2,7, reply.state==0, path,"access denied");
            return reply.getData();
        }
        Msg.message(Msg.DEBUG, c+" Erase("+path+")");
        // File.delete returns false rather than throwing, so its result maps directly to 0 or -1.
        if (file.delete())
            reply.state = 0;
        else
            reply.state = -1;
        Main.ref.reflectOperation(c.getHandle(), 2,7, reply.state==0, path);
        return reply.getData();
    }

}
