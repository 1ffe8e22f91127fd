/*
 * Bean with proxy settings on top of DUNAccessContext. Each setter stores the value and fires a
 * property change with the old and new values, so listeners follow updates. setDefaults resets
 * both the inherited settings and the proxy fields.
 */
package com.priretec.courier.si.transport;

import com.priretec.courier.model.CommonUtils;

import java.net.Proxy;

public class ProxyAccessContext extends DUNAccessContext {

    private static final long serialVersionUID = -7912214172086052722L;

    protected boolean useProxy;
    String proxyServerAddress = "";
    /**
     * 3128 is the default both here and in setDefaults, so both places must change together.
     */
    int proxyServerPort = 3128;
    Proxy.Type proxyType;
    String proxyUser = "";
    String proxyPassword = "";

    /**
     * Inherited fields are written by name through CommonUtils.setPrivateValue, so these names
     * must match the superclass fields; useProxy and proxyType are not reset and keep their
     * values.
     */
    public void setDefaults() {
        CommonUtils.setPrivateValue(this, "dunEntryName", "");
        CommonUtils.setPrivateValue(this, "dunUserName", "");
        CommonUtils.setPrivateValue(this, "dunPassword", "");
        CommonUtils.setPrivateValue(this, "maxAttempts", 10);
        CommonUtils.setPrivateValue(this, "pauseBetweenAttempts", 15);
        CommonUtils.setPrivateValue(this, "phoneList", new PhoneNumberList());

        proxyServerAddress = "";
        proxyServerPort = 3128;
        proxyUser = "";
        proxyPassword = "";
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    public void setUseProxy(boolean _useProxy) {
        // Captured before assignment so the event carries the previous value; the primitive is
        // boxed to Object here.
        Object oldValue = useProxy;
        useProxy = _useProxy;
        firePropertyChange("useProxy", oldValue, useProxy);
    }

    public String getProxyServerAddress() {
        return proxyServerAddress;
    }

    public void setProxyServerAddress(String serverAddress) {
        Object oldValue = proxyServerAddress;
        proxyServerAddress = serverAddress;
        firePropertyChange("proxyServerAddress", oldValue, proxyServerAddress);
    }

    public int getProxyServerPort() {
        return proxyServerPort;
    }

    /**
     * No range check: any int is stored and announced.
     */
    public void setProxyServerPort(int port) {
        Object oldValue = proxyServerPort;
        proxyServerPort = port;
        firePropertyChange("proxyServerPort", oldValue, proxyServerPort);
    }

    public Proxy.Type getProxyType() {
        return proxyType;
    }

    public void setProxyType(Proxy.Type _proxyType) {
        Object oldValue = proxyType;
        proxyType = _proxyType;
        firePropertyChange("proxyType", oldValue, proxyType);
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public void setProxyUser(String _proxyUser) {
        Object oldValue = proxyUser;
        proxyUser = _proxyUser;
        firePropertyChange("proxyUser", oldValue, proxyUser);
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String _proxyPassword) {
        Object oldValue = proxyPassword;
        proxyPassword = _proxyPassword;
        firePropertyChange("proxyPassword", oldValue, proxyPassword);
    }


}
