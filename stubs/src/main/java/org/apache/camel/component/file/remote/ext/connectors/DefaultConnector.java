/*
 * Stand-in for the connector of an FTP client extension that Maven Central does
 * not serve: it holds the HTTP proxy (http://user:password@host:port) that the
 * FTP connection goes through, if any.
 */
package org.apache.camel.component.file.remote.ext.connectors;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public class DefaultConnector {

	private final URL proxyUrl;

	public DefaultConnector() {
		proxyUrl = null;
	}

	public DefaultConnector(String proxyString) throws MalformedURLException {
		proxyUrl = proxyString == null ? null : new URL(proxyString);
	}

	public boolean isHaveProxy() {
		return proxyUrl != null;
	}

	public Proxy getProxy() {
		int port = proxyUrl.getPort() < 0 ? proxyUrl.getDefaultPort() : proxyUrl.getPort();
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyUrl.getHost(), port));
	}
}
