/*
 * Stand-in for the Windows dial-up (RAS) library: this machine has no modem
 * and no RAS phone book. The default phone book is empty; an entry named by
 * the settings stands for a link that is already up, so a call to it reports
 * "connected" at once and the transport goes on over the existing network.
 */
package com.priretec.net.dun.pd;

public class DUNCall {
    private final PhoneBookEntry entry;
    private PhoneNumber phoneNumber;

    DUNCall(PhoneBookEntry entry) {
        this.entry = entry;
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * The link is taken as already up: the connection starts in the
     * connected state.
     */
    public DUNConnection connect(Credentials credentials, boolean async) throws DUNException {
        return new DUNConnection(entry, DUNConnectionState.CONNECTED);
    }
}
