/*
 * Factory that returns a new CSCPTransportEGRULType on every call, matching the abonent type
 * factory.
 */
package com.priretec.courier.si.transport.cscp;

import com.priretec.courier.pd.transport.TransportTypeFactory;

/**
 * Фабрика для <code>CSCPTransportEGRULType</code>.
 */

public class CSCPTransportEGRULTypeFactory implements TransportTypeFactory {
	
	@Override
	public CSCPTransportEGRULType getTransportType() {
		return new CSCPTransportEGRULType();
	}

}
