/*
 * A persistent, named document-transport network. Listing and lookup by name go through the
 * DBMSObject query helpers. The network stores only the system name of its transport type and
 * resolves the TransportType object lazily from TransportType's loaded list. It then passes
 * transport, default access context and password questions to that type, so
 * TransportType.loadTypeList must have run before the type is resolved.
 */
package com.priretec.courier.pd.transport;

import com.priretec.courier.si.transport.AccessContext;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.Vector;

public class TransportNetwork extends DBMSObject {

	private String name;
	private String typeName;
	/**
	 * Cached resolved type, rebuilt from typeName on the first getTransportType call.
	 */
	private transient TransportType type;

	static {
		registerQueryPrefix(TransportNetwork.class, "TransportNetwork", true);
	}

	public static Vector getTransportNetworkList() throws EDBException {
		return DBMSObject.getDBMSObjectList(TransportNetwork.class);
	}

	public static TransportNetwork getTransportNetworByName(String name) throws SQLException {
		return (TransportNetwork) getDBMSObject(TransportNetwork.class, "ByName", new Object[] {name});
	}

	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}

	public void setName(String n) {
		name = n;
	}

	public String getTypeName() {
		return typeName;
	}

	public com.priretec.courier.si.transport.Transport getTransport() throws Exception {
		return getTransportType().getTransport();
	}

	/**
	 * With no stored name, the first configured type becomes the default and its system name is
	 * recorded. A stored name missing from the configuration raises EUnknownTransport.
	 */
	public TransportType getTransportType() throws EUnknownTransport {
		if (type == null) {
			if (typeName != null) {
				type = TransportType.getTypeBySystemName(typeName);
			} else {
				type = (TransportType) TransportType.getTransportTypeList().elementAt(0);
				typeName = type.getSystemName();
			}
		}
		return type;
	}

	/**
	 * Keeps typeName in step with the cached type so getTypeName and later lookups agree.
	 */
	public void setTransportType(TransportType _type) {
		type = _type;
		typeName = type.getSystemName();
	}

	public AccessContext getDefaultContext() throws Exception {
		return getTransportType().getDefaultContext();
	}

	public boolean isPasswordNeeded() throws EUnknownTransport {
		return getTransportType().isPasswordNeeded();
	}
}
