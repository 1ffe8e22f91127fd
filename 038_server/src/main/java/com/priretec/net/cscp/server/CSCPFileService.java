/*
 * Routes file requests for service 2 to handler objects keyed by function code, and each handler
 * runs against a per-connection FSClient. The FSClient for a CSClient is created on its first
 * request and kept until the client disconnects. At that point clientClosed removes and closes it,
 * while close shuts down all of them when the server stops.
 */
package com.priretec.net.cscp.server;

import com.priretec.net.cscp.server.file.CSCP_File_Access;
import com.priretec.net.cscp.server.file.CSCP_File_Close;
import com.priretec.net.cscp.server.file.CSCP_File_CloseDir;
import com.priretec.net.cscp.server.file.CSCP_File_Erase;
import com.priretec.net.cscp.server.file.CSCP_File_Length;
import com.priretec.net.cscp.server.file.CSCP_File_Move;
import com.priretec.net.cscp.server.file.CSCP_File_Open;
import com.priretec.net.cscp.server.file.CSCP_File_OpenDir;
import com.priretec.net.cscp.server.file.CSCP_File_Read;
import com.priretec.net.cscp.server.file.CSCP_File_ReadDir;
import com.priretec.net.cscp.server.file.CSCP_File_Seek;
import com.priretec.net.cscp.server.file.CSCP_File_Write;
import com.priretec.net.cscp.server.file.FSClient;
import com.priretec.net.cscp.server.file.IFSFunction;
import com.priretec.net.cscp.service.file.IFileConst;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CSCPFileService extends CSCPService implements IFileConst {

    /**
     * Filled lazily by process and emptied by clientClosed or close.
     */
    private Map clients = new HashMap(16, 0.9f); // CSClient => FSClient
    /**
     * Filled once in the constructor and only read afterwards.
     */
    private Map functions = new HashMap(13, 1.0f); // Integer => IFSFunction

    public CSCPFileService() {
        super((short)2, "FILE");
        addFunc(FILE_OPEN, new CSCP_File_Open());
        addFunc(FILE_CLOSE, new CSCP_File_Close());
        addFunc(FILE_LENGTH, new CSCP_File_Length());
        addFunc(FILE_SEEK, new CSCP_File_Seek());
        addFunc(FILE_READ, new CSCP_File_Read());
        addFunc(FILE_WRITE, new CSCP_File_Write());
        addFunc(FILE_OPENDIR, new CSCP_File_OpenDir());
        addFunc(FILE_CLOSEDIR, new CSCP_File_CloseDir());
        addFunc(FILE_READDIR, new CSCP_File_ReadDir());
        addFunc(FILE_ACCESS, new CSCP_File_Access());
        addFunc(FILE_ERASE, new CSCP_File_Erase());
        addFunc(FILE_MOVE, new CSCP_File_Move());
    }

    private void addFunc(int id, IFSFunction func) {
        functions.put(new Integer(id), func);
    }

    public byte[] process(CSClient client, short func, byte[] data) {
        // The FSClient is created before the code is checked, so even a request with an unknown
        // code leaves one in place until disconnect.
        FSClient c = (FSClient)clients.get(client);
        if (c == null) {
            c = new FSClient(client);
            clients.put(client, c);
        }
        IFSFunction f = (IFSFunction)functions.get(new Integer(func));
        if (f == null)
            return null;
        return f.process(c, data);
    }

    public void close() throws Exception {
        // Every FSClient is closed even if some fail; only the first exception is rethrown, and
        // only after the map is cleared.
        Exception err = null;
        Iterator it = clients.values().iterator();
        while (it.hasNext()) {
            FSClient c = (FSClient)it.next();
            try {
                c.close();
            } catch (Exception e) {
                if (err == null)
                    err = e;
            }
        }
        clients.clear();
        if (err != null)
            throw err;
    }

    public void clientClosed(CSClient client) throws Exception {
        FSClient c = (FSClient)clients.remove(client);
        // A client that never used this service has no FSClient, so nothing is closed.
        if (c == null)
            return;
        c.close();
    }
}
