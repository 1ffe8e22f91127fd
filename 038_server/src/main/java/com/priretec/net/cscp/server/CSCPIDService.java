/*
 * Keeps a registry of services by name and answers name-to-ID lookups, and ClientService uses
 * getService to pick the handler for each request's ID. The registry holds this service too, and
 * close and clientClosed pass on to every other registered service.
 */
package com.priretec.net.cscp.server;

import com.priretec.net.cscp.service.ICSCPConst;
import com.priretec.net.cscp.service.sid.CSCP_SID_Reply;
import com.priretec.net.cscp.service.sid.CSCP_SID_Request;
import com.priretec.net.cscp.service.sid.ISIDConst;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Service for obtaining SID */
public class CSCPIDService extends CSCPService implements ISIDConst {

    /**
     * Registering a second service under the same name replaces the first.
     */
    private Map tbl = new HashMap();

    /** Constructor */
    public CSCPIDService() {
        super(ICSCPConst.SID_SERVICE, "ID");
        addService(this);
    }

    /** Adds a new CSCP service */
    public void addService(CSCPService srv) {
        tbl.put(srv.getName(), srv);
    }
    
    /** Gets a service with SID sid */
    public CSCPService getService(short sid) {
        Iterator it = tbl.values().iterator();
        while (it.hasNext()) {
            CSCPService srv = (CSCPService)it.next();
            if (srv.getID() == sid)
                return srv;
        }
        return null;
    }

    public byte[] process(CSClient client, short func, byte[] data) {
        CSCP_SID_Request req = new CSCP_SID_Request(data, 0);
        CSCP_SID_Reply reply = new CSCP_SID_Reply();
        // The name bytes become a String in the platform default charset and must match a
        // registered name exactly; state 1 with ID 0 means none was found.
        CSCPService s = (CSCPService)tbl.get(new String(req.name));
        if (s != null) {
            reply.state = 0;
            reply.sid = s.getID();
        } else {
            reply.state = 1;
            reply.sid = 0;
        }
        return reply.getData();
    }

    public void close() throws Exception {
        Iterator it = tbl.values().iterator();
        while (it.hasNext()) {
            CSCPService srv = (CSCPService)it.next();
            // This service is skipped so close does not call itself endlessly.
            if (srv != this)
                srv.close();
        }
    }

    public void clientClosed(CSClient client) throws Exception {
        Iterator it = tbl.values().iterator();
        while (it.hasNext()) {
            CSCPService srv = (CSCPService)it.next();
            if (srv != this)
                srv.clientClosed(client);
        }
    }
}
