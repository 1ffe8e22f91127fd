/*
 * Runs single-request path operations on the CSCP server through the file service. Each path goes
 * through the connection's drive mapping and is sent as a C string in the protocol encoding.
 * Delete and move throw on a failed state, while the access test reports a failure as false.
 */
package com.priretec.net.cscp.client;

import com.priretec.net.cscp.service.CSCPData;
import com.priretec.net.cscp.service.ICSCPConst;
import com.priretec.net.cscp.service.file.CSCP_File_Access_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Access_Request;
import com.priretec.net.cscp.service.file.CSCP_File_Erase_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Erase_Request;
import com.priretec.net.cscp.service.file.CSCP_File_Move_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Move_Request;
import com.priretec.net.cscp.service.file.IFileConst;
import com.priretec.util.StringTools;

import java.io.IOException;

/** Files of the CSCP server: access test, deletion and move */
public class CSCPFileSystem implements ICSCPConst, IFileConst {
    private CSCPConnect con;

    public CSCPFileSystem(CSCPConnect _con) {
        con = _con;
    }

    /** Whether the path exists and may be read (mode 0 or 4) or written (2 or 6) */
    public boolean access(String path, int mode) throws IOException {
        CSCP_File_Access_Request req = new CSCP_File_Access_Request();
        CSCPData.putCString(req.path, cstr(path));
        req.mode = mode;
        // Any non-zero state, whether the path is missing or the mode is refused, gives false
        // instead of an exception.
        return new CSCP_File_Access_Reply(con.request(FILE_SERVICE, FILE_ACCESS, req), 0).state == 0;
    }

    public void delete(String path) throws IOException {
        CSCP_File_Erase_Request req = new CSCP_File_Erase_Request();
        CSCPData.putCString(req.path, cstr(path));
        if (new CSCP_File_Erase_Reply(con.request(FILE_SERVICE, FILE_ERASE, req), 0).state != 0)
            throw new IOException("Не удалось удалить файл " + path + " на сервере CSCP");
    }

    public void move(String from, String to) throws IOException {
        CSCP_File_Move_Request req = new CSCP_File_Move_Request();
        CSCPData.putCString(req.from, cstr(from));
        // The two paths are mapped separately, so they may use different drives from the login
        // script.
        CSCPData.putCString(req.to, cstr(to));
        if (new CSCP_File_Move_Reply(con.request(FILE_SERVICE, FILE_MOVE, req), 0).state != 0)
            throw new IOException("Не удалось переместить файл " + from + " в " + to + " на сервере CSCP");
    }

    /**
     * Mapping here means all three operations resolve drives the same way CSCPFile and
     * CSCPDirIterator do.
     */
    private byte[] cstr(String path) {
        return StringTools.getCString(con.mapPath(path), CSCP_ENCODING);
    }
}
