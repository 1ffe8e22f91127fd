/*
 * Factory that returns a new MNSJavaMailToFileTransportType on every getTransportType call.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportTypeFactory;

public class MNSJavaMailToFileTransportTypeFactory implements TransportTypeFactory {

    public MNSJavaMailToFileTransportType getTransportType() {
        return new MNSJavaMailToFileTransportType();
    }
}
