/*
 * Lists a directory on the CSCP server through the file service. The constructor opens the mask
 * after drive mapping and keeps the server's handle. nextEntry then reads one entry per request,
 * and close releases the handle. Calls must follow that order, and close is needed once listing
 * ends.
 */
package com.priretec.net.cscp.client;

import com.priretec.net.cscp.service.CSCPData;
import com.priretec.net.cscp.service.ICSCPConst;
import com.priretec.net.cscp.service.file.CSCP_File_CloseDir_Request;
import com.priretec.net.cscp.service.file.CSCP_File_OpenDir_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_OpenDir_Request;
import com.priretec.net.cscp.service.file.CSCP_File_ReadDir_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_ReadDir_Request;
import com.priretec.net.cscp.service.file.IFileConst;
import com.priretec.util.StringTools;

import java.io.FileNotFoundException;
import java.io.IOException;

/** Entries of a directory of the CSCP server that match a mask such as dir/*.* */
public class CSCPDirIterator implements ICSCPConst, IFileConst {

    /** One directory entry */
    public static class Entry {
        private String name;
        private int attrib;
        private long size;

        /**
         * The name arrives as a C string and is decoded with the protocol encoding; the attributes
         * and size are copied as sent.
         */
        Entry(CSCP_File_ReadDir_Reply reply) {
            name = StringTools.fromCString(reply.path, CSCP_ENCODING);
            attrib = reply.attrib;
            size = reply.size;
        }

        public String getName() {
            return name;
        }

        public boolean isDirectory() {
            // Flags are tested bit by bit, so an entry may be both a directory and hidden.
            return (attrib & A_SUBDIR) != 0;
        }

        public boolean isHidden() {
            return (attrib & A_HIDDEN) != 0;
        }

        public long length() {
            return size;
        }
    }

    private CSCPConnect con;
    /**
     * Server-side handle from the open reply; every later request carries it.
     */
    private int handle;

    public CSCPDirIterator(CSCPConnect _con, String mask) throws IOException {
        con = _con;
        CSCP_File_OpenDir_Request req = new CSCP_File_OpenDir_Request();
        CSCPData.putCString(req.path, StringTools.getCString(con.mapPath(mask), CSCP_ENCODING));
        CSCP_File_OpenDir_Reply reply = new CSCP_File_OpenDir_Reply(con.request(FILE_SERVICE, FILE_OPENDIR, req), 0);
        if (reply.state != 0)
            throw new FileNotFoundException("Нет доступа к каталогу " + mask + " на сервере CSCP");
        handle = reply.handle;
    }

    /** Next entry, or null after the last */
    public Entry nextEntry() throws IOException {
        CSCP_File_ReadDir_Request req = new CSCP_File_ReadDir_Request();
        req.handle = handle;
        CSCP_File_ReadDir_Reply reply = new CSCP_File_ReadDir_Reply(con.request(FILE_SERVICE, FILE_READDIR, req), 0);
        // Any non-zero state ends the listing, so an error reply and the end of the directory both
        // give null.
        return reply.state == 0 ? new Entry(reply) : null;
    }

    public void close() throws IOException {
        CSCP_File_CloseDir_Request req = new CSCP_File_CloseDir_Request();
        req.handle = handle;
        con.request(FILE_SERVICE, FILE_CLOSEDIR, req);
    }
}
