/*
 * Holds the connection settings for a CSCP (TCP) update server: address, port, name separator,
 * packet size and exchange folder. Each setter fires a bean property change with the old and new
 * value, and setDefaults restores the base defaults and then these ones.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.si.transport.ProxyAccessContext;

public class CSCPAccessContext extends ProxyAccessContext {

    private static final long serialVersionUID = -7939204226315177417L;
    private static final int DEFAULT_SERVER_PORT = 2000;
    private static final int DEFAULT_PACKET_SIZE = 4096;
    /**
     * Base exchange folder; the constructor sets it to UPGRADE.
     */
    String exchangePoint;
    String serverAddress = "203.0.113.1";
    int serverPort = DEFAULT_SERVER_PORT;
    /**
     * Separator placed between the server part and the exchange point in toString.
     */
    String sep = "\\";
    int packetSize = DEFAULT_PACKET_SIZE;

    public CSCPAccessContext() {
        exchangePoint = "UPGRADE";
    }

    public String toString() {
        return "cscp://" + serverAddress + ':' + serverPort + sep + exchangePoint;
    }

    public void setDefaults() {
        // The superclass defaults are applied first, so the CSCP values below override any it
        // shares.
        super.setDefaults();
        // Реальные значения по умолчанию
        serverAddress = "203.0.113.1";
        serverPort = DEFAULT_SERVER_PORT;
        sep = "\\";
        packetSize = DEFAULT_PACKET_SIZE;
        // Базовая папка обмена
        exchangePoint = "UPGRADE";
    }

    public String getExchangePoint() {
        return exchangePoint;
    }

    public void setExchangePoint(String exchangePoint) {
        Object oldValue = this.exchangePoint;
        this.exchangePoint = exchangePoint;
        firePropertyChange("exchangePoint", oldValue, exchangePoint);
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        Object oldValue = this.serverAddress;
        this.serverAddress = serverAddress;
        firePropertyChange("serverAddress", oldValue, serverAddress);
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int port) {
        // The int is boxed into oldValue so firePropertyChange receives objects; listeners are
        // notified only when the values differ.
        Object oldValue = serverPort;
        serverPort = port;
        firePropertyChange("serverPort", oldValue, serverPort);
    }

    public String getSep() {
        return sep;
    }

    public void setSep(String separator) {
        Object oldValue = sep;
        sep = separator;
        firePropertyChange("sep", oldValue, sep);
    }

    public int getPacketSize() {
        return packetSize;
    }

    public void setPacketSize(int sz) {
        Object oldValue = packetSize;
        packetSize = sz;
        firePropertyChange("packetSize", oldValue, packetSize);
    }
}
