/*
 * Holds the settings for reaching an FTP update server: address, port, two timeouts and an
 * exchange folder. The setters fire bean property changes, and setDefaults resets the values after
 * the base defaults.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.si.transport.ProxyAccessContext;

public class FTPAccessContext extends ProxyAccessContext {
    private static final long serialVersionUID = 1373059363339146590L;
    /**
     * Standard FTP control port.
     */
    private static final int DEFAULT_SERVER_PORT = 21;

    String serverAddress = "203.0.113.1";
    int serverPort = DEFAULT_SERVER_PORT;
    /**
     * Both timeouts start at 30; their unit depends on the code that reads them.
     */
    int connectionTimeOut = 30;
    int readTimeOut = 30;
    String exchangePoint = "";

    public void setDefaults() {
        // The superclass defaults are applied before the FTP-specific values.
        super.setDefaults();
        // Реальные значения по умолчанию
        serverAddress = "203.0.113.1";
        serverPort = DEFAULT_SERVER_PORT;
        connectionTimeOut = 30;
        readTimeOut = 30;
        exchangePoint = "";
    }

    public String toString() {
        return "ftp://" + serverAddress + ':' + serverPort;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        Object oldValue = this.serverAddress;
        this.serverAddress = serverAddress;
        this.firePropertyChange("serverAddress", oldValue, this.serverAddress);
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int port) {
        Object oldValue = serverPort;
        serverPort = port;
        firePropertyChange("serverPort", oldValue, serverPort);
    }

    public int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    public void setConnectionTimeOut(int _connectionTimeOut) {
        Object oldValue = connectionTimeOut;
        connectionTimeOut = _connectionTimeOut;
        firePropertyChange("connectionTimeOut", oldValue, connectionTimeOut);
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public void setReadTimeOut(int _readTimeOut) {
        Object oldValue = readTimeOut;
        readTimeOut = _readTimeOut;
        firePropertyChange("readTimeOut", oldValue, readTimeOut);
    }

    public String getExchangePoint() {
        return exchangePoint;
    }

    /**
     * The old value is captured before assignment so listeners get both values.
     */
    public void setExchangePoint(String _exchangePoint) {
        Object oldValue = exchangePoint;
        exchangePoint = _exchangePoint;
        firePropertyChange("exchangePoint", oldValue, exchangePoint);
    }
}
