/*
 * Stand-in for the Windows dial-up (RAS) library: this machine has no modem
 * and no RAS phone book. The default phone book is empty; an entry named by
 * the settings stands for a link that is already up, so a call to it reports
 * "connected" at once and the transport goes on over the existing network.
 */
package com.priretec.net.dun.pd;

public class PhoneBookEntry {
    private final String entryName;

    PhoneBookEntry(String entryName) {
        this.entryName = entryName;
    }

    public String getEntryName() {
        return entryName;
    }

    public DUNCall createCall() throws DUNException {
        return new DUNCall(this);
    }

    public String toString() {
        return entryName;
    }
}
