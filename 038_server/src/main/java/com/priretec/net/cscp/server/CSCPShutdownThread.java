/*
 * Runs at shutdown. It interrupts each client in the given list, which closes its socket and ends
 * its blocked read, then waits for the counted threads to stop within the inherited timeout.
 */
package com.priretec.net.cscp.server;

import com.priretec.util.ShutdownThread;
import com.priretec.util.ThreadCounter;

import java.util.Iterator;
import java.util.List;

/** Shutdown thread for CSCP server */
public class CSCPShutdownThread extends ShutdownThread {
    private List closeList;
    
    /** Constructor */
    public CSCPShutdownThread(ThreadCounter tc, List closeList) {
        super(tc);
        this.closeList = closeList;
    }
    
    public void run() {
        System.out.println("CSCP shutdown ...");
        Iterator it = closeList.iterator();
        while (it.hasNext()) {
            ICSCPInterruptable icscpInterruptable = (ICSCPInterruptable)it.next();
            icscpInterruptable.interrupt();
        }
        try {
            thrCounter.stopThreads(timeout);
        } catch (InterruptedException e) {}
    }
}
