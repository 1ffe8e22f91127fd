/*
 * Describes the SMTP/POP3 transport kind: it passes the display name to the superclass and answers
 * "SMTP" as system name. It creates a new transport and a new context on each call, and it reports
 * that the transport can be DUNed and needs a password and an address.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportType;
import com.priretec.courier.si.transport.AccessContext;

public class JavaMailTransportType extends TransportType {
	
	public static final String SMTP_TYPE ="SMTP"; //$NON-NLS-1$

    public JavaMailTransportType() {
        super("SMTP/POP3"); //$NON-NLS-1$
    }

    public AccessContext getDefaultContext() {
        return new JavaMailAccessContext();
    }

    public String getSystemName() {
        return SMTP_TYPE;
    }

    @Override
    public JavaMailTransport getTransport() {
        return new JavaMailTransport();
    }
    
    public boolean isCanBeDUNed() {
        return true;
    }
    
    public boolean isPasswordNeeded() {
        return true;
    }

    public boolean isAddressNeeded() {
    	return true;
    }
}
