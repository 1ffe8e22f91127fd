/*
 * Describes the abonent-side EGRUL CSCP transport: its display and system names, a default EGRUL
 * access context, and a new CSCPTransportEGRULAbonent on each getTransport call. Password
 * protection and DUN are reported as unsupported.
 */
package com.priretec.courier.si.transport.cscp;

import com.priretec.courier.pd.transport.TransportType;

public class CSCPTransportEGRULAbonentType extends TransportType {

	/**
	 * Конструктор по-умолчанию.
	 */
	public CSCPTransportEGRULAbonentType() {
		super("CSCP для Абонента ЕГРЮЛ");
	}

	@Override
	public CSCPAccessContextEGRUL getDefaultContext() {
		// Unlike the transport's own getDefaultContext, this does not call setDefaults.
		return new CSCPAccessContextEGRUL();
	}

	/** Системное имя по-умолчанию. */
	public String getSystemName() {
		return "CSCPEGRULAbonent";
	}

	@Override
	public CSCPTransportEGRULAbonent getTransport() {
		return new CSCPTransportEGRULAbonent();
	}

	/** Признак использования парольной защиты - false. */
	public boolean isPasswordNeeded() {
		return false;
	}
	
	public boolean isCanBeDUNed() {
		return false;
	}
}
