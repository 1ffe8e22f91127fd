/*
 * Reads and writes one file on the CSCP server through the file service. The constructor opens the
 * mapped path and keeps the server's handle, and each later call sends that handle in its request.
 * A read returns at most PART bytes, so callers loop until -1, while write splits its data into
 * PART-sized requests itself. A failed state in any reply raises an IOException that names the
 * path.
 */
package com.priretec.net.cscp.client;

import com.priretec.net.cscp.service.CSCPData;
import com.priretec.net.cscp.service.ICSCPConst;
import com.priretec.net.cscp.service.file.CSCP_File_Close_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Close_Request;
import com.priretec.net.cscp.service.file.CSCP_File_Length_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Length_Request;
import com.priretec.net.cscp.service.file.CSCP_File_Open_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Open_Request;
import com.priretec.net.cscp.service.file.CSCP_File_Read_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Read_Request;
import com.priretec.net.cscp.service.file.CSCP_File_Seek_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Seek_Request;
import com.priretec.net.cscp.service.file.CSCP_File_Write_Reply;
import com.priretec.net.cscp.service.file.CSCP_File_Write_Request;
import com.priretec.net.cscp.service.file.IFileConst;
import com.priretec.util.StringTools;

import java.io.FileNotFoundException;
import java.io.IOException;

/** A file open on the CSCP server (modes of IFileConst) */
public class CSCPFile implements ICSCPConst, IFileConst {
    /** Largest part of a file in one request */
    private static final int PART = 16384;

    private CSCPConnect con;
    private String path;
    /**
     * Handle from the open reply, used by every request until close.
     */
    private int handle;

    public CSCPFile(CSCPConnect _con, String _path, int mode) throws IOException {
        con = _con;
        path = _path;
        CSCP_File_Open_Request req = new CSCP_File_Open_Request();
        CSCPData.putCString(req.path, StringTools.getCString(con.mapPath(path), CSCP_ENCODING));
        req.mode = mode;
        CSCP_File_Open_Reply reply = new CSCP_File_Open_Reply(con.request(FILE_SERVICE, FILE_OPEN, req), 0);
        if (reply.state != 0)
            throw new FileNotFoundException("Нет доступа к файлу " + path + " на сервере CSCP");
        handle = reply.handle;
    }

    public long length() throws IOException {
        CSCP_File_Length_Request req = new CSCP_File_Length_Request();
        req.handle = handle;
        CSCP_File_Length_Reply reply = new CSCP_File_Length_Reply(con.request(FILE_SERVICE, FILE_LENGTH, req), 0);
        check(reply.state);
        return reply.len;
    }

    public void seek(long pos) throws IOException {
        CSCP_File_Seek_Request req = new CSCP_File_Seek_Request();
        req.handle = handle;
        req.offset = (int)pos;
        check(new CSCP_File_Seek_Reply(con.request(FILE_SERVICE, FILE_SEEK, req), 0).state);
    }

    /** Reads up to buf.length bytes; -1 at the end of the file */
    public int read(byte[] buf) throws IOException {
        CSCP_File_Read_Request req = new CSCP_File_Read_Request();
        req.handle = handle;
        // Asks for no more than PART bytes even when buf is larger. A 4096-byte buf asks for 4096
        // bytes, a 65536-byte buf for 16384.
        req.size = Math.min(buf.length, PART);
        byte[] data = con.request(FILE_SERVICE, FILE_READ, req);
        CSCP_File_Read_Reply reply = new CSCP_File_Read_Reply(data, 0);
        check(reply.state);
        // A reply with no bytes marks the end of the file, so read never returns 0.
        if (reply.size <= 0)
            return -1;
        // The file bytes follow the read reply header in the same reply data.
        System.arraycopy(data, reply.getSize(), buf, 0, reply.size);
        return reply.size;
    }

    public void write(byte[] buf) throws IOException {
        write(buf, 0, buf.length);
    }

    public void write(byte[] buf, int off, int len) throws IOException {
        // Sends the data in parts of at most PART bytes until len reaches 0. For example, len
        // 40000 goes as 16384, 16384 and 7232, and len 0 sends nothing.
        while (len > 0) {
            CSCP_File_Write_Request req = new CSCP_File_Write_Request();
            req.handle = handle;
            req.size = Math.min(len, PART);
            // The request is built as raw bytes, header then data, so it goes through the
            // byte-array overload of request, with the service ID looked up by name.
            byte[] data = new byte[req.getSize() + req.size];
            req.getData(data, 0);
            System.arraycopy(buf, off, data, req.getSize(), req.size);
            CSCP_File_Write_Reply reply = new CSCP_File_Write_Reply(con.request(con.getSID(FILE_SERVICE), FILE_WRITE, data), 0);
            // A failed part throws at once, and the parts sent before it stay written.
            check(reply.state);
            off += req.size;
            len -= req.size;
        }
    }

    public void close() throws IOException {
        CSCP_File_Close_Request req = new CSCP_File_Close_Request();
        req.handle = handle;
        check(new CSCP_File_Close_Reply(con.request(FILE_SERVICE, FILE_CLOSE, req), 0).state);
    }

    /**
     * State test shared by every reply after the open.
     */
    private void check(int state) throws IOException {
        if (state != 0)
            throw new IOException("Ошибка работы с файлом " + path + " на сервере CSCP");
    }
}
