/*
 * Returns a new StatFileTransportType on every call.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.pd.transport.TransportTypeFactory;

public class StatFileTransportTypeFactory implements TransportTypeFactory {

	public StatFileTransportType getTransportType( ){
		return new StatFileTransportType();
	}
}
