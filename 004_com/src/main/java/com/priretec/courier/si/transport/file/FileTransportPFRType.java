/*
 * Describes the file-exchange transport type with system name FilePFR. Each call creates a new
 * FileTransportPFR or FileAccessContext, and isCanBeDUNed and isPasswordNeeded both return false.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.pd.transport.TransportType;

public class FileTransportPFRType extends TransportType {

	public FileTransportPFRType() {
		super("Файловый обмен для ПФР");
	}

	@Override
	public FileAccessContext getDefaultContext() {
		return new FileAccessContext();
	}
	
	public String getSystemName() {
		return "FilePFR";
	}

	@Override
	public FileTransportPFR getTransport() {
		return new FileTransportPFR();
	}

	public boolean isCanBeDUNed() {
		return false;
	}

	public boolean isPasswordNeeded() {
		return false;
	}
}
