/*
 * Serves one connection on its own thread. Each pass reads a fixed-size request header and its
 * data, finds the service by ID through CSCPIDService, then writes a reply header followed by the
 * service's bytes. The loop runs until the thread counter signals termination or a read fails. On
 * exit for any reason, the client leaves the shutdown list, streams and socket are closed, and the
 * services are told the client is gone.
 */
package com.priretec.net.cscp.server;

import com.priretec.net.cscp.server.reflector.ICSCPReflector;
import com.priretec.net.cscp.service.CSCPReplyHeader;
import com.priretec.net.cscp.service.CSCPRequestHeader;
import com.priretec.net.cscp.service.ICSCPConst;
import com.priretec.util.Msg;
import com.priretec.util.ThreadCounter;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;
import java.net.Socket;

/** CSCP Service (thread for each client connection) */
public class ClientService extends Thread implements ICSCPConst {
    private Socket socket;
    private CSCPIDService idService;
    private CSClient client;
    private ThreadCounter thrCounter;
    
	/** Constructor
     *  @param _socket Socket for communication
     *  @param _idService Service for SID obtaining
     *  @param _thrCounter Thread counter
     */
	public ClientService(Socket _socket, CSCPIDService _idService, ThreadCounter _thrCounter) {
        super("ClientService: " + _socket);
        thrCounter = _thrCounter;
		socket = _socket;
		idService = _idService;
        // Creating the CSClient adds it to the active list, and closeList lets shutdown interrupt
        // it.
        client = new CSClient(socket, this);
        Main.closeList.add(client);
		Msg.message(Msg.DIAGNOSTIC, "New client connected: " + client);
        Main.ref.reflectOperation(client, ICSCPReflector.CLIENT_SERVICE, ICSCPReflector.START, true, "");
	}
	
    /** @see java.lang.Runnable#run */
	public void run() {
        DataInputStream is = null;
        OutputStream os = null;
        
        try {
            thrCounter.threadStarted(this);
            is = new DataInputStream(socket.getInputStream());
            os = socket.getOutputStream();
            CSCPRequestHeader req = new CSCPRequestHeader();
            CSCPReplyHeader reply = new CSCPReplyHeader();
            byte reqbuf[] = new byte[req.getSize()];
            while (!thrCounter.isTermination()) {
                // readFully blocks until the whole header arrives and throws EOFException if the
                // peer closes first, which is logged as a torn connection.
                is.readFully(reqbuf);
                req.setData(reqbuf, 0);
                int datasz = req.datasz;
                byte[] databuf = null;
                // A data size of zero or less means no body, and the service receives null.
                if (datasz > 0) {
                    databuf = new byte[datasz];
                    is.readFully(databuf);
                }
                CSCPService serv = idService.getService(req.sid);
                reply.sid = req.sid;
                // State 1 with no data answers an unknown ID or a null result; state 0 is used
                // only when bytes come back.
                reply.state = 1;
                reply.datasz = 0;
                byte[] retdata = null;
                if (serv != null) {
                    retdata = serv.process(client, req.func, databuf);
                    if (retdata != null) {
                        reply.state = 0;
                        reply.datasz = (short)retdata.length;
                    }
                }
                int replysz = reply.getSize();
                // The buffer holds the header and then the data, e.g. with an H-byte header a
                // 100-byte reply takes H+100 bytes, with the data copied in at offset H.
                byte[] retbuf = new byte[replysz + reply.datasz];
                reply.getData(retbuf, 0);
                if (reply.datasz > 0)
                    System.arraycopy(retdata, 0, retbuf, replysz, reply.datasz);
                os.write(retbuf);
                os.flush();
                // The idle timestamp is refreshed only after the reply is flushed.
                client.markLastReq();
            }
        } catch (EOFException e) {
            Msg.message(Msg.DIAGNOSTIC, "The connection is torn: " + client);
            Main.ref.reflectOperation(client, ICSCPReflector.CLIENT_SERVICE, ICSCPReflector.TORN, true, "");
        } catch (Exception e) {
            // Errors caused by bury or interrupt closing the socket are expected, so only other
            // failures are logged and reported.
            if (!client.isBuried() && !client.isInterrupted()) {
                Msg.message(Msg.ALERT, "Error of processing of the client: " + client + " " + e);
                Msg.logStackTrace(e);
                Main.ref.reflectOperation(client, ICSCPReflector.CLIENT_SERVICE, ICSCPReflector.ERROR, true, e.toString());
            }
        } finally {
            Main.closeList.remove(client);
            try { if (is != null) is.close(); } catch (Exception e) { error(e); }
            try { if (os != null) os.close(); } catch (Exception e) { error(e); }
            try { client.close(); } catch (Exception e) { error(e); }
            // Through the ID service this reaches every other service, e.g. the file service
            // closes this client's FSClient.
            try { idService.clientClosed(client); } catch (Exception e) { error(e); }
            thrCounter.threadStopped(this);
        }
	}
    
    /** Error handler */
    private void error(Exception e) {
        Msg.message(Msg.ALERT, "Error of closing of connection: " + client + " " + e);
        Msg.logStackTrace(e);
    }
}
