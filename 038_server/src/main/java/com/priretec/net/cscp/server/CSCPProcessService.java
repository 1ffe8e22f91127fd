/*
 * Forwards a process-all request to a remote AutoMate server over RMI, passing the client's user
 * name as the command argument. The enable flag, RMI URL and command name come from the
 * configuration. The stub is looked up at construction and again whenever it is null, and a
 * RemoteException during a call triggers one reconnect and one retry. Every use of the stub holds
 * this object's lock, so requests from different clients run one at a time.
 */
package com.priretec.net.cscp.server;

import com.priretec.net.cscp.service.process.CSCP_Process_ProcessAll_Reply;
import com.priretec.net.cscp.service.process.IProcessConst;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.rmi.Naming;
import java.rmi.RemoteException;

import ru.priretec.courier.auto.common.CommandFailedException;
import ru.priretec.courier.auto.common.QueueOverflowException;
import ru.priretec.courier.auto.common.UnknownCommandNameException;
import ru.priretec.courier.auto.common.rmi.RemoteAutoMate;

/** CSCP service for invocation of processing on the AutoMate server */
public class CSCPProcessService extends CSCPService implements IProcessConst {
    private final String commandProcessAll;
    private final boolean automatedProcessingEnabled;
    private final String connectionURL;
    /**
     * Null while no connection is held; set by connectToServer and read under the lock.
     */
    private RemoteAutoMate autoMateServer;

    /** Constructor */
    public CSCPProcessService(ConfigProp cfg) {
        super((short)4, "PROCESS");
        // When this flag is false, no lookup is ever made and every request replies
        // STATE_NO_CONNECTION.
        automatedProcessingEnabled = cfg.getProperty("Process.enable", true);
        connectionURL = cfg.getProperty("Process.URL", "rmi://localhost/AutoMate");
        commandProcessAll = cfg.getProperty("Process.Command.ProcessAll", "ProcessAll");
        if (automatedProcessingEnabled) {
            Msg.message(Msg.DIAGNOSTIC, "Connecting to " + connectionURL + "...");
            connectToServer();
        }
    }
    
    /** Connect to AutoMate server */
    private void connectToServer() {
        if (automatedProcessingEnabled) {
            synchronized (this) {
                try {
                    // A failed lookup leaves the stub null, so the next processAll tries again.
                    autoMateServer = (RemoteAutoMate)Naming.lookup(connectionURL);
                    Msg.message(Msg.DIAGNOSTIC, "Connection to AutoMate server established");
                } catch (Exception e) {
                    autoMateServer = null;
                    Msg.logStackTrace(e);
                    Msg.message(Msg.ALERT, "Unable to connect to " + connectionURL);
                }
            }
        }
    }
    
    /** @see CSCPService#process(CSClient,short,byte[]) */
    public byte[] process(CSClient client, short func, byte[] data) {
        switch (func) {
        case PROCESS_ALL:  return processAll(client, data);
        }
        return null;
    }
    
    /** Process all files */
    private byte[] processAll(CSClient client, byte[] data) {
        CSCP_Process_ProcessAll_Reply reply = new CSCP_Process_ProcessAll_Reply();
        Msg.message(Msg.DIAGNOSTIC, "Process all files");
        if (automatedProcessingEnabled) {
            synchronized (this) {
                if (autoMateServer == null) {
                    connectToServer();
                }
                if (autoMateServer == null) {
                    reply.state = STATE_NO_CONNECTION;
                    Msg.message(Msg.DIAGNOSTIC, "Process failed: No connection to AutoMate server");
                } else {
                    // The client's user name is empty if it never logged in or has logged out.
                    Object[] args = new Object[] {client.getName()};
                    try {
                        try {
                            doProcessing(args, reply);
                        } catch (RemoteException re) {
                            Msg.message(Msg.DIAGNOSTIC, "Connection to AutoMate server is broken");
                            connectToServer();
                            if (autoMateServer == null) {
                                reply.state = STATE_NO_CONNECTION;
                                Msg.message(Msg.DIAGNOSTIC, "Process failed: No connection to AutoMate server");
                            } else {
                                Msg.message(Msg.DIAGNOSTIC, "Connection to AutoMate server restored");
                                try {
                                    doProcessing(args, reply);
                                } catch (RemoteException re2) {
                                    reply.state = STATE_FAILED;
                                    Msg.message(Msg.DIAGNOSTIC, "Process failed: An error has occured while connecting to AutoMate server: " + re2.getMessage());
                                }
                            }
                        }
                    } catch (Exception e) {
                        reply.state = STATE_FAILED;
                        Msg.logStackTrace(e);
                        Msg.message(Msg.DIAGNOSTIC, "Process failed: " + e);
                    }
                }
            }
        } else {
            reply.state = STATE_NO_CONNECTION;
            Msg.message(Msg.DIAGNOSTIC, "Process failed: Automatic processing is disabled");
        }
        return reply.getData();
    }
    
    private void doProcessing(Object[] args, CSCP_Process_ProcessAll_Reply reply) throws RemoteException,
                                                                                        UnknownCommandNameException,
                                                                                        QueueOverflowException,
                                                                                        CommandFailedException {
        // The lock is re-entrant, so taking it again while processAll holds it does not block.
        synchronized (this) {
            autoMateServer.runAndWait(commandProcessAll, args);
        }
        // State 0 is set only after runAndWait returns, so on any exception the caller chooses the
        // state.
        reply.state = 0;
        Msg.message(Msg.DIAGNOSTIC, "Process succeed");
    }
}
