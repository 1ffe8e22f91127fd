/*
 * Holds the settings that AbstractCSCPTransport reads directly: server address and port, the
 * separator used to build server paths, the login script, the transfer chunk size, the processing
 * flag and an optional login server prefix. setDefaults first applies the parent defaults and then
 * sets every field here. The fields are package-private, so the transport in the same package
 * reads them without getters.
 */
package com.priretec.courier.si.transport.cscp;

import com.priretec.courier.si.transport.DUNAccessContext;

/**
 * Параметры доступа к серверу CSCP.
 */
public class CSCPBaseAccessContext extends DUNAccessContext {
	final static long serialVersionUID = 3540802223491158307L;

	/**
	 * Defaults: port 2000, and a 4096-byte buffer for each read and write chunk.
	 */
	final static private int DEFAULT_SERVER_PORT = 2000;
	final static private int DEFAULT_PACKET_SIZE = 4096;

	String serverAddress;
	int serverPort;
	String sep;
	String loginScript;
	int packetSize;
	boolean processFiles;
	String loginServerName;

	public String toString() {
		// With port 2000 and sep "\", the result ends in ":2000\".
		return "cscp://" + serverAddress + ':' + serverPort + sep;
	}

	public void setDefaults() {
		super.setDefaults();
		serverAddress = "203.0.113.1";
		serverPort = DEFAULT_SERVER_PORT;
		// sep joins server directory and file names in every server path the transport builds.
		sep = "\\";
		loginScript = "SYS:PUBLIC\\COURIER\\COUR_LOG.SCR";
		packetSize = DEFAULT_PACKET_SIZE;
		processFiles = false;
		// Empty means login uses the plain system name with no prefix.
		loginServerName = "";
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String s) {
		this.serverAddress = s;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int port) {
		this.serverPort = port;
	}

	public String getSep() {
		return sep;
	}

	public void setSep(String separator) {
		this.sep = separator;
	}

	public String getLoginScript() {
		return loginScript;
	}

	public void setLoginScript(String fname) {
		this.loginScript = fname;
	}

	public int getPacketSize() {
		return packetSize;
	}

	public void setPacketSize(int sz) {
		this.packetSize = sz;
	}

	public boolean isProcessFiles() {
		return processFiles;
	}

	public void setProcessFiles(boolean _process) {
		this.processFiles = _process;
	}

	public String getLoginServerName() {
		return loginServerName;
	}

	public void setLoginServerName(String _loginServerName) {
		this.loginServerName = _loginServerName;
	}
}
