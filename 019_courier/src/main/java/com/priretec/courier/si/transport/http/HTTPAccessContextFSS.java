/*
 * Holds the FSS HTTP connection settings as a bean: server address, port, connect and read
 * timeouts, and three page paths. The address, port, timeout and proxy setters store the new value
 * and then fire a property change carrying the old and new values, so listeners see each edit. The
 * page setters leave their fields at the initial values. ViewProtocol reads the address and the
 * protocol page to build its URL, and HTTPAccessContextFSSBeanInfo describes four of these
 * properties.
 */
package com.priretec.courier.si.transport.http;

import com.priretec.courier.si.transport.ProxyAccessContext;

public class HTTPAccessContextFSS extends ProxyAccessContext
{
	/** не менять */
	private static final long serialVersionUID = 6316581231526076732L;
	/** порт за умолчанию */
	private static final int DEFAULT_SERVER_PORT = 80;

	/**
	 * The default address already carries a scheme, so toString adds none to it.
	 */
	String serverAddress   = "http://f4.fss.ru"; //IP или DNS
	int serverPort        = DEFAULT_SERVER_PORT;  //номер порта сервера
	int connectionTimeOut = 30; //секунд
	int readTimeOut       = 30; //секунд
	String mainPage      = "uploadfile"; //главная страница
	/**
	 * ViewProtocol appends this path to the server address, after a slash, to reach the protocol
	 * page.
	 */
	String protocolPage    = "fss/statusreport"; //страница получения протокола
	String tiketPage       = "invoice"; 	//страница получения тикета
	
	public HTTPAccessContextFSS()
	{}

	/**
	 * Prefixes the scheme to serverAddress when it has none, then appends a colon and the port.
	 */
	public String toString()
	{
		return (serverAddress != null && serverAddress.contains("://") ? "" : "http://")+serverAddress+':'+serverPort;
	}
	
	public String getServerAddress() 
	{
		return serverAddress;
	}

	public void setServerAddress(String _serverAddress) 
	{
		// The old value is kept before the assignment so the event can report both values.
		Object oldValue = serverAddress;
		serverAddress = _serverAddress;
		firePropertyChange("serverAddress", oldValue, serverAddress);
	}

	public int getServerPort() 
	{
		return serverPort;
	}

	public void setServerPort(int _serverPort) 
	{
		// The int is boxed to Integer, so listeners receive Integer old and new values.
		Object oldValue = serverPort;
		serverPort = _serverPort;
		firePropertyChange("serverPort", oldValue, serverPort);
	}

	public int getConnectionTimeOut() 
	{
		return connectionTimeOut;
	}

	public void setConnectionTimeOut(int _connectionTimeOut) 
	{
		Object oldValue = connectionTimeOut;
		connectionTimeOut = _connectionTimeOut;
		firePropertyChange("connectionTimeOut", oldValue, connectionTimeOut);
	}

	public int getReadTimeOut() 
	{
		return readTimeOut;
	}

	public void setReadTimeOut(int _readTimeOut) 
	{
		Object oldValue = readTimeOut;
		readTimeOut = _readTimeOut;
		firePropertyChange("readTimeOut", oldValue, readTimeOut);
	}


	public String getMainPage() 
	{
		return mainPage;
	}

	public void setMainPage(String _exchangePoint) 
	{}
	
	public String getProtocolPage()
	{
		return protocolPage;
	}
	
	public void setProtocolPage(String _protocolPage)
	{
		//ничего не делаем
	}

	public String getTiketPage()
	{
		return tiketPage;
	}
	
	public void setTiketPage(String _tiTiketPage)
	{
		//ничего не делаем
	}

	/**
	 * useProxy is inherited from ProxyAccessContext. These accessors expose it as a bean property
	 * that fires change events.
	 */
	public boolean getUseProxy() 
	{
		return useProxy;
	}
	public void setUseProxy(boolean _useProxy) 
	{
		Object oldValue = useProxy;
		useProxy = _useProxy;
		firePropertyChange("useProxy", oldValue, useProxy);
	}
}
