/*
 * Factory that returns a new MNSJavaMailTransportType on every getTransportType call.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportTypeFactory;

public class MNSJavaMailTransportTypeFactory implements TransportTypeFactory {

    public MNSJavaMailTransportType getTransportType() {
        return new MNSJavaMailTransportType();
    }
}
