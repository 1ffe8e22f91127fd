/*
 * Supplies the transport type through TransportTypeFactory, building a new FileTransportPFRType on
 * every call.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.pd.transport.TransportTypeFactory;

public class FileTransportPFRTypeFactory implements TransportTypeFactory {

	public FileTransportPFRTypeFactory() {}

	public FileTransportPFRType getTransportType() {
		return new FileTransportPFRType();
	}
}
