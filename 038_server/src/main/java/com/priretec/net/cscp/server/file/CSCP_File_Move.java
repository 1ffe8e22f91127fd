/*
 * Moves a file from one client path to another after checking rights on both ends, then reflects
 * the result with both paths. Every failure returns state -1 and reflects with success false,
 * naming whichever path failed.
 */
package com.priretec.net.cscp.server.file;

import com.priretec.net.cscp.server.Main;
import com.priretec.net.cscp.server.security.FilePermission;
import com.priretec.net.cscp.service.file.CSCP_File_Move_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Move_Request;
import com.priretec.util.CFile;
import com.priretec.util.Msg;
import com.priretec.util.StringTools;

import java.io.File;

public class CSCP_File_Move extends CSCP_File {

    @Override
    public byte[] process(FSClient c, byte[] buf) {
        CSCP_File_Move_Request req=new CSCP_File_Move_Request(buf, 0);
        CSCP_File_Move_Reply reply = new CSCP_File_Move_Reply();
        String from = StringTools.fromCString(req.from, "Cp866");
        String to = StringTools.fromCString(req.to, "Cp866");
        // Both paths must decode to non-empty strings; the report puts the destination inside the
        // message text.
        if (from.length()==0 || to.length()==0) {
            reply.state = -1;
            Msg.message(Msg.DIAGNOSTIC, c + " Move failed - bad path");
            Main.ref.reflectOperation(c.getHandle(), 2,11, false, from, " bad path (" + to + ")");
            return reply.getData();
        }
        File fromFile = new File(from);
        File toFile = new File(to);
        // The source must be both readable and deletable, since the move takes it away from its
        // old place.
        FilePermission permission = c.getPermission(fromFile);
        if (!permission.deleteAccess() || !permission.readAccess()) {
            reply.state = -1;
            Msg.message(Msg.DIAGNOSTIC, c + " Move failed - access denied");
            Main.ref.reflectOperation(c.getHandle(), 2,11, false, from,"access denied");
            return reply.getData();
        }
        // The destination is checked separately, using permissions resolved for its own path, and
        // must allow create and write.
        permission = c.getPermission(toFile);
        if (!permission.createAccess() || !permission.writeAccess()) {
            reply.state = -1;
            Msg.message(Msg.DIAGNOSTIC, c + " Move failed - access denied");
            Main.ref.reflectOperation(c.getHandle(), 2,11, false, to, "access denied");
            return reply.getData();
        }
        Msg.message(Msg.DIAGNOSTIC, c+" Move("+from+","+to+")");
        try {
            // Any exception from CFile.moveFile becomes state -1; none of its detail goes into the
            // report.
            CFile.moveFile(fromFile, toFile);
            reply.state = 0;
        } catch (Exception ex) {
            reply.state = -1;
        }
        Main.ref.reflectOperation(c.getHandle(), 2,11, reply.state==0, from, to);
        return reply.getData();
    }

}
