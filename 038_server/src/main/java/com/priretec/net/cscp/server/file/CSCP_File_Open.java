/*
 * Opens a file for a client: it derives a RandomAccessFile mode from the request flags, checks the
 * flags with checkAccess, creates missing parent directories, opens the file and registers a
 * CSCPFileHandle with FSClient, returning its handle number. Each failing step answers handle 0
 * and state -1 and reports to the reflector as a transmit for "r" opens or a receive otherwise.
 */
package com.priretec.net.cscp.server.file;

import com.priretec.net.cscp.server.Main;
import com.priretec.net.cscp.server.reflector.ICSCPReflector;
import com.priretec.net.cscp.server.security.FilePermission;
import com.priretec.net.cscp.service.file.CSCP_File_Open_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Open_Request;
import com.priretec.util.Msg;
import com.priretec.util.StringTools;

import java.io.File;
import java.io.RandomAccessFile;

public class CSCP_File_Open extends CSCP_File {

    @Override
    public byte[] process(FSClient c, byte[] buf) {
        CSCP_File_Open_Request req=new CSCP_File_Open_Request(buf, 0);
        CSCP_File_Open_Reply reply=new CSCP_File_Open_Reply();
        String mode=null;
        // read-only unless a write flag is set
        if ((req.mode&0)==0) mode="r";
        // Either write flag upgrades the mode to "rw"; RandomAccessFile accepts "r" and "rw", and
        // "rw" creates the file if it is missing.
        if ((req.mode&O_WRONLY)==O_WRONLY) mode="rw";
        if ((req.mode&O_RDWR)==O_RDWR) mode="rw";

        String path=StringTools.fromCString(req.path, "Cp866");
        Msg.message(Msg.DEBUG, c+" open("+path+","+req.mode+")");
        if (path.length()==0) {
            reply.handle=0;
            reply.state=-1;
            Msg.message(Msg.DIAGNOSTIC, c+" open failed - bad path");
            Main.ref.reflectOperation(c.getHandle(), 2,(mode.equals("r"))?ICSCPReflector.FILE_TRANSMITS:ICSCPReflector.FILE_RECEIVES, reply.state==0, path, "bad path");
            return reply.getData();
        }
        File file = new File(path);
        FilePermission permission = c.getPermission(file);
        // The raw request flags, not the derived mode, are checked, so the O_CREAT rule applies
        // here.
        if (!checkAccess(permission,path,req.mode)) {
            reply.handle=0;
            reply.state=-1;
            Msg.message(Msg.DIAGNOSTIC, c+" open failed - access denied");
            Main.ref.reflectOperation(c.getHandle(), ICSCPReflector.CLIENT_SERVICE,(mode.equals("r"))?ICSCPReflector.FILE_TRANSMITS:ICSCPReflector.FILE_RECEIVES, reply.state==0, path,"access denied");
            return reply.getData();
        }
        File parent = file.getParentFile();
        // Parent directories are created once the access check has passed, even for read opens,
        // and before the open itself can fail.
        if (parent != null && !parent.exists())
            parent.mkdirs();
        RandomAccessFile f=null;
        try {
            f=new RandomAccessFile(path, mode);
        } catch (Exception ex) {
            Msg.message(Msg.DIAGNOSTIC, c+" open failed - "+ex);
            reply.handle = 0;
            reply.state = -1;
            Main.ref.reflectOperation(c.getHandle(), ICSCPReflector.CLIENT_SERVICE,(mode.equals("r"))?ICSCPReflector.FILE_TRANSMITS:ICSCPReflector.FILE_RECEIVES, reply.state==0, path, ex.toString());
            return reply.getData();
        }
        // Append is recorded on the handle so that each later write seeks to the end first.
        CSCPFileHandle fh=new CSCPFileHandle(path, mode, f, permission, (req.mode&O_APPEND)!=0);
        reply.handle=c.fileOpen(fh);
        reply.state=0;
        Msg.message(Msg.DEBUG, c+" open success - "+reply.handle);
        Main.ref.reflectOperation(c.getHandle(), ICSCPReflector.CLIENT_SERVICE,(mode.equals("r"))?ICSCPReflector.FILE_TRANSMITS:ICSCPReflector.FILE_RECEIVES, reply.state==0, path);
        return reply.getData();
    }

}
