/*
 * Describes the abonent-side file transport for EGRUL, named by the system name
 * "FileEGRULAbonent", and creates a new FileTransportEGRULAbonent for each getTransport call.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.pd.transport.TransportType;

public class FileTransportEGRULAbonentType extends TransportType {

	public FileTransportEGRULAbonentType() {
		super( "Файловый обмен для Абонента ЕГРЮЛ" );
	}

	@Override
	public FileAccessContext getDefaultContext() {
		// Unlike the transport's own getDefaultContext, setDefaults is not called here.
		return new FileAccessContext();
	}

	public String getSystemName() {
		return "FileEGRULAbonent";
	}

	@Override
	public FileTransportEGRULAbonent getTransport() {
		return new FileTransportEGRULAbonent();
	}

	public boolean isCanBeDUNed() {
		return false;
	}

	public boolean isPasswordNeeded() {
		return false;
	}

}
