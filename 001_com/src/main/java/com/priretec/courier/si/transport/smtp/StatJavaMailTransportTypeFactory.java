/*
 * Hands out a new StatJavaMailTransportType on every getTransportType call and keeps no shared
 * instance.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportTypeFactory;

public class StatJavaMailTransportTypeFactory implements TransportTypeFactory {
    
    public StatJavaMailTransportType getTransportType() {
        return new StatJavaMailTransportType();
    }
}
