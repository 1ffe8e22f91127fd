/*
 * Represents one connected client: its socket, logged-in user name, last issued markant and time
 * of its last request. Each instance joins a static list of active clients when built and leaves
 * it on close. The watchdog buries clients idle past the timeout, and shutdown interrupts them.
 * Both close the socket and set a flag, which ClientService checks so that the resulting read
 * error is not reported as a fault.
 */
package com.priretec.net.cscp.server;

import com.priretec.crypto.LANCrypto.Markant;
import com.priretec.net.cscp.server.reflector.ICSCPReflector;
import com.priretec.net.cscp.server.security.CSCPSecurity;
import com.priretec.util.Msg;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/** Representation of a client */
public class CSClient implements ICSCPInterruptable {
    /**
     * Shared by all instances and touched from client, watchdog and shutdown threads; Vector
     * synchronizes each add and remove.
     */
    private static Vector activeUsers = new Vector();
    
    private Socket socket;
    private ClientService service;
    /**
     * Starts at creation, so a client that never sends a request is buried once the timeout passes
     * after connect.
     */
    private long lastreq = System.currentTimeMillis();
    private String username = "";
    private Markant lastMarkant;
    private boolean buried = false;
    private boolean interrupted = false;
        
    /** Constructor */
    public CSClient(Socket _socket, ClientService _service) {
        service = _service;
        socket = _socket;
        activeUsers.addElement(this);
    }
    
    public String toString() {
        return username + " (" + socket + ")";
    }
    
    /** Indicates if the session was interrupted */
    public synchronized boolean isInterrupted() {
        return interrupted;
    }

    /** @see com.priretec.net.cscp.server.ICSCPInterruptable#interrupt() */
    public synchronized void interrupt() {
        Main.ref.reflectOperation(this, ICSCPReflector.CLIENT_SERVICE, ICSCPReflector.TERMINATE, true, "");
        close();
        interrupted = true;
    }

    /** Indicates if the session was buried */
    public synchronized boolean isBuried() {
        return buried;
    }
    
    /** Buries the client */
    private synchronized void bury() {
        Main.ref.reflectOperation(this, ICSCPReflector.CLIENT_SERVICE, ICSCPReflector.BURIED, true, "");
        close();
        buried = true;
    }
    
    /** Closes the connection */
    public synchronized void close() {
        // A null socket marks an already closed client, so a second close does nothing and removal
        // from the list happens once.
        if (socket == null)
            return;
        try {
            socket.close();
        } catch (IOException ignore) {}
        socket = null;
        activeUsers.removeElement(this);
    }
    
    /** Get user name */
    public String getName() {
        return username;
    }

    /** Gets client session */
    public ClientService getClientService() {
        return service;
    }    
    
    /** Buries dead connections */
    public static void buryDead(int timeout) throws IOException {
        Enumeration e = activeUsers.elements();
        while (e.hasMoreElements()) {
            CSClient c = (CSClient)e.nextElement();
            // At most one client is buried per call, because the method returns after the first;
            // the watchdog calls again every half second.
            if (System.currentTimeMillis() - c.lastreq > timeout) {
                Msg.message(Msg.DIAGNOSTIC, "Connection timeout for " + c);
                c.bury();
                return;
            }
        }
    }
    
    /** Saves last request timestamp */
    public void markLastReq() {
        lastreq = System.currentTimeMillis();
    }
    
    /** Gets last request timestamp */
    public long getLastReq() {
        return lastreq;
    }
    
    /** Logins user */
    public boolean login(String name, String passw) {
        // remove prefix
        int i = name.lastIndexOf('\\');
        if (i != -1)
            name = name.substring(i + 1);
        
        // A failed logon reloads the user file and tries once more. A reload error is logged and
        // does not stop the second try.
        if (!CSCPSecurity.logonUser(name, passw)) {
            // second chance: re-read file with users
            try {
                CSCPSecurity.reloadUsers();
            } catch (IOException e) {
                Msg.message(Msg.ALERT, "Cannot read file with users and passwords: " + e);
                Msg.logStackTrace(e);
            }
            if (!CSCPSecurity.logonUser(name, passw))
                return false;
        }
        // The stored name has the prefix removed, e.g. ab\cd is kept as cd.
        username = name;
        return true;
    }

    /** Logouts user */  
    public boolean logout(String name) {
        // Always succeeds and clears the user name, whatever name is passed.
        username = "";
        return true;
    }

    /** Gets last markant */
    public Markant getLastMarkant() {
        return lastMarkant;
    }
    
    /** Sets last markant */
    public void setLastMarkant(Markant markant) {
        lastMarkant = markant;
    }
}
