/*
 * Supplies a new FileTransportEGRULType for each getTransportType call.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.pd.transport.TransportTypeFactory;

public class FileTransportEGRULTypeFactory implements TransportTypeFactory {

	@Override
	public FileTransportEGRULType getTransportType() {
		return new FileTransportEGRULType();
	}

}
