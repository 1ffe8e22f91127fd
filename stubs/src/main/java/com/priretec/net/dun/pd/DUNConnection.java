/*
 * Stand-in for the Windows dial-up (RAS) library: this machine has no modem
 * and no RAS phone book. The default phone book is empty; an entry named by
 * the settings stands for a link that is already up, so a call to it reports
 * "connected" at once and the transport goes on over the existing network.
 */
package com.priretec.net.dun.pd;

import java.util.ArrayList;
import java.util.List;

public class DUNConnection {
    private final PhoneBookEntry entry;
    private final List<DUNConnectionListener> listeners = new ArrayList<DUNConnectionListener>();
    private DUNConnectionState state;

    DUNConnection(PhoneBookEntry entry, DUNConnectionState state) {
        this.entry = entry;
        this.state = state;
    }

    /**
     * A new listener is told the current state at once.
     */
    public void addDUNConnectionListener(DUNConnectionListener listener) {
        DUNConnectionState current;
        synchronized (this) {
            listeners.add(listener);
            current = state;
        }
        listener.connectionStateChanged(this, current);
    }

    public synchronized void removeDUNConnectionListener(DUNConnectionListener listener) {
        listeners.remove(listener);
    }

    public void close() throws DUNException {
        DUNConnectionListener[] list;
        synchronized (this) {
            if (state == DUNConnectionState.DISCONNECTED)
                return;
            state = DUNConnectionState.DISCONNECTED;
            list = listeners.toArray(new DUNConnectionListener[listeners.size()]);
        }
        for (int i = 0; i < list.length; i++)
            list[i].connectionStateChanged(this, DUNConnectionState.DISCONNECTED);
    }

    public String toString() {
        return entry.getEntryName();
    }
}
