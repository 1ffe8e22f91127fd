/*
 * Stand-in for an FTP client extension that Maven Central does not serve: it
 * hands the work on to the commons-net FTPClient and, given a connector with a
 * proxy, opens the control and data connections through that HTTP proxy.
 */
package org.apache.camel.component.file.remote.ext;

import java.io.IOException;
import java.io.InputStream;

import org.apache.camel.component.file.remote.ext.connectors.DefaultConnector;
import org.apache.commons.net.DefaultSocketFactory;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTPClient;

public class FTPClientExt {

	private final FTPClient client = new FTPClient();
	private String proxy;

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public String getProxy() {
		return proxy;
	}

	public void setConnector(DefaultConnector connector) {
		if (connector.isHaveProxy()) {
			client.setSocketFactory(new DefaultSocketFactory(connector.getProxy()));
		}
	}

	public void addProtocolCommandListener(ProtocolCommandListener listener) {
		client.addProtocolCommandListener(listener);
	}

	public void setConnectTimeout(int timeout) {
		client.setConnectTimeout(timeout);
	}

	public void connect(String host, int port) throws IOException {
		client.connect(host, port);
	}

	public int getReplyCode() {
		return client.getReplyCode();
	}

	public boolean login(String user, String password) throws IOException {
		return client.login(user, password);
	}

	public boolean logout() throws IOException {
		return client.logout();
	}

	public boolean setFileType(int fileType) throws IOException {
		return client.setFileType(fileType);
	}

	public void enterLocalPassiveMode() {
		client.enterLocalPassiveMode();
	}

	public void setRestartOffset(long offset) {
		client.setRestartOffset(offset);
	}

	public InputStream retrieveFileStream(String remote) throws IOException {
		return client.retrieveFileStream(remote);
	}

	public boolean completePendingCommand() throws IOException {
		return client.completePendingCommand();
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void disconnect() throws IOException {
		client.disconnect();
	}
}
