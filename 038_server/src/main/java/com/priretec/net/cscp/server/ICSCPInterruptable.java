package com.priretec.net.cscp.server;

/** Interface for interrupted clients */
public interface ICSCPInterruptable {
    /** Interrupts the client */
    void interrupt();
}
