/*
 * Hands the transport framework a new JavaMailTransportType on each call.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportTypeFactory;

public class JavaMailTransportTypeFactory implements TransportTypeFactory {
    
	@Override
	public JavaMailTransportType getTransportType() {
        return new JavaMailTransportType();
    }
}
