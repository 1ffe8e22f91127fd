/*
 * Returns a new FileBankLegacyTransportType on each call, so the transport kind can be reached
 * through the TransportTypeFactory interface.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.pd.transport.TransportType;
import com.priretec.courier.pd.transport.TransportTypeFactory;

public class FileBankLegacyTransportTypeFactory implements TransportTypeFactory{

    public TransportType getTransportType() {
        return new FileBankLegacyTransportType();
    }

}
