/*
 * Closes a client file handle and reports the outcome to the reflector, as a transmit when the
 * file was opened "r" and as a receive otherwise.
 */
package com.priretec.net.cscp.server.file;

import com.priretec.net.cscp.server.Main;
import com.priretec.net.cscp.server.reflector.ICSCPReflector;
import com.priretec.net.cscp.service.file.CSCP_File_Close_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Close_Request;
import com.priretec.util.Msg;

public class CSCP_File_Close extends CSCP_File {

    @Override
    public byte[] process(FSClient c, byte[] buf) {
        CSCP_File_Close_Request req=new CSCP_File_Close_Request(buf, 0);
        CSCP_File_Close_Reply reply = new CSCP_File_Close_Reply();
        reply.state = 0;
        // Looked up before closing so the handle's name and mode are still at hand for the report
        // after fileClose removes it.
        CSCPFileHandle f=c.getFile(req.handle);
        String err="";
        try {
            if (f==null) throw new Exception("bad file handle");
            c.fileClose(req.handle);
            Msg.message(Msg.DEBUG, c+" file closed - "+req.handle);
        } catch (Exception ex) {
            reply.state = -1;
            Msg.message(Msg.DIAGNOSTIC, c+" file close failed - "+ex);
            err=ex.toString();
        }
        // No report is sent for an unknown handle; err stays empty when the close succeeded.
        if (f!=null)
            Main.ref.reflectOperation(c.getHandle(), ICSCPReflector.CLIENT_SERVICE,(f.mode.equals("r"))?ICSCPReflector.FILE_TRANSMITED:ICSCPReflector.FILE_RECEIVED, reply.state==0, f.fname,err);
        return reply.getData();
    }

}
