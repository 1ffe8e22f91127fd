/*
 * Factory that yields a new CSCPTransportEGRULAbonentType on every call, so callers never share
 * one instance.
 */
package com.priretec.courier.si.transport.cscp;

import com.priretec.courier.pd.transport.TransportTypeFactory;

/**
 * Фабрика для <code>CSCPTransportEGRULAbonentType</code>.
 */

public class CSCPTransportEGRULAbonentTypeFactory implements TransportTypeFactory {
	
	@Override
	public CSCPTransportEGRULAbonentType getTransportType() {
		return new CSCPTransportEGRULAbonentType();
	}

}
