package com.priretec.courier.si.transport.cscp;

import com.priretec.courier.pd.transport.TransportType;

/**
 * Тип транспорта CSCP для ЕГРЮЛ.
 */

public class CSCPTransportEGRULType extends TransportType {

	/**
	 * Конструктор по-умолчанию.
	 */
	public CSCPTransportEGRULType() {
		// Display name; getSystemName below gives the stored identifier.
		super("CSCP для ЕГРЮЛ");
	}

	@Override
	public CSCPAccessContextEGRUL getDefaultContext() {
		return new CSCPAccessContextEGRUL();
	}

	/** Системное имя по-умолчанию. */
	public String getSystemName() {
		return "CSCPEGRUL";
	}

	@Override
	public CSCPTransportEGRUL getTransport() {
		// A new transport instance on every call.
		return new CSCPTransportEGRUL();
	}

	/** Признак использования парольной защиты - false. */
	public boolean isPasswordNeeded() {
		return false;
	}
	
	/**
	 * Always false for this transport type.
	 */
	public boolean isCanBeDUNed() {
		return false;
	}
}
