/*
 * Pairs a transport with an on/off flag and a destination address. sendMessage hands the message
 * and this address to the transport without checking the flag, so callers such as Notifier check
 * isEnabled first.
 */
package ru.priretec.notify;

import ru.priretec.notify.transport.ESendFailed;
import ru.priretec.notify.transport.NotifyTransport;

public class NotifyMethod {
    private NotifyTransport transport;
    private boolean enabled;
    private String address;
    
    public NotifyMethod(NotifyTransport transport, boolean enabled, String address) {
	this.transport = transport;
	this.enabled = enabled;
	this.address = address;
    }
    
    public NotifyTransport getTransport() {
        return transport;
    }
    
    public boolean isEnabled() {
        return enabled;
    }

    public String getAddress() {
        return address;
    }

    public void sendMessage(String message) throws ESendFailed {
	// Any ESendFailed from the transport passes straight to the caller.
	transport.send(address, message);
    }
}
