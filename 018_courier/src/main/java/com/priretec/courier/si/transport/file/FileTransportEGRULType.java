/*
 * Describes the EGRUL file transport, named by the system name "FileEGRUL", and creates a new
 * FileTransportEGRUL for each getTransport call.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.pd.transport.TransportType;

public class FileTransportEGRULType extends TransportType {

	public FileTransportEGRULType() {
		super( "Файловый обмен ЕГРЮЛ" );
	}

	@Override
	public FileAccessContext getDefaultContext() {
		// Unlike FileTransportEGRUL.getDefaultContext, setDefaults is not called here.
		return new FileAccessContext();
	}

	public String getSystemName() {
		return "FileEGRUL";
	}

	@Override
	public FileTransportEGRUL getTransport() {
		return new FileTransportEGRUL();
	}

	public boolean isCanBeDUNed() {
		return false;
	}

	public boolean isPasswordNeeded() {
		return false;
	}

}
