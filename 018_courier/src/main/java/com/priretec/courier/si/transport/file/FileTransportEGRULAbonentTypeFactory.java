/*
 * Supplies a new FileTransportEGRULAbonentType for each getTransportType call.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.pd.transport.TransportTypeFactory;

public class FileTransportEGRULAbonentTypeFactory implements TransportTypeFactory {

	@Override
	public FileTransportEGRULAbonentType getTransportType() {
		return new FileTransportEGRULAbonentType();
	}

}
