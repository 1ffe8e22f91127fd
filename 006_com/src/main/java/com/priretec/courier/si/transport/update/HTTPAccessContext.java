/*
 * Holds the settings of an HTTP update transport: server address and port, connection and read
 * timeouts, and the directory holding updates. Each setter stores the new value and then fires a
 * property change with the old and new values, so bound listeners see every edit, including proxy
 * toggling. setDefaults first restores the inherited proxy settings and then the same values the
 * field initializers give.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.si.transport.ProxyAccessContext;

public class HTTPAccessContext extends ProxyAccessContext {

	private static final long serialVersionUID = 7441674407337908976L;
	/**
	 * Standard HTTP port, used both by the field initializer and by setDefaults.
	 */
	private static final int DEFAULT_SERVER_PORT = 80;
	
	String serverAddress = "111.111.111.1";
	int serverPort = DEFAULT_SERVER_PORT;
	int connectionTimeOut = 30;
	int readTimeOut = 30;
	String exchangePoint = "";

	public HTTPAccessContext() {
		super();
	}

	@Override
	public void setDefaults() {
		super.setDefaults();
		serverAddress = "111.111.111.1";
		serverPort = DEFAULT_SERVER_PORT;
		connectionTimeOut = 30;
		readTimeOut = 30;
		exchangePoint = "";
	}

	@Override
	public String toString() {
		return "http://" + serverAddress + ':' + serverPort;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String _serverAddress) {
		Object oldValue = this.serverAddress;
		this.serverAddress = _serverAddress;
		firePropertyChange("serverAddress", oldValue, serverAddress);
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int _serverPort) {
		// The int is boxed to an Integer so the old value can be held as an Object and passed with
		// the new one.
		Object oldValue = this.serverPort;
		this.serverPort = _serverPort;
		firePropertyChange("serverPort", oldValue, serverPort);
	}

	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public void setConnectionTimeOut(int _connectionTimeOut) {
		Object oldValue = this.connectionTimeOut;
		this.connectionTimeOut = _connectionTimeOut;
		firePropertyChange("connectionTimeOut", oldValue, connectionTimeOut);
	}

	public int getReadTimeOut() {
		return readTimeOut;
	}

	public void setReadTimeOut(int _readTimeOut) {
		Object oldValue = this.readTimeOut;
		this.readTimeOut = _readTimeOut;
		firePropertyChange("readTimeOut", oldValue, readTimeOut);
	}

	public String getExchangePoint() {
		return exchangePoint;
	}

	public void setExchangePoint(String _exchangePoint) {
		Object oldValue = this.exchangePoint;
		this.exchangePoint = _exchangePoint;
		firePropertyChange("exchangePoint", oldValue, exchangePoint);
	}

	/**
	 * useProxy is inherited from ProxyAccessContext; the setter below overrides the parent's to
	 * fire a change with the old value.
	 */
	public boolean getUseProxy() {
		return useProxy;
	}

	@Override
	public void setUseProxy(boolean _useProxy) {
		Object oldValue = this.useProxy;
		this.useProxy = _useProxy;
		firePropertyChange("useProxy", oldValue, useProxy);
	}

}
