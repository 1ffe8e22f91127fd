/*
 * Holds the single setting of a file-exchange update, the exchange directory, as a bean property
 * that announces changes through the inherited firePropertyChange.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.si.transport.ProxyAccessContext;

import java.io.File;

public class FileAccessContext extends ProxyAccessContext {

    private static final long serialVersionUID = 2785492796320332269L;

    public File exchangePoint = new File("ExchangePoint");

    public FileAccessContext() {
        super();
    }

    @Override
    public void setDefaults() {
        // A relative path like this one is resolved against the working directory when the file is
        // used.
        exchangePoint = new File("ExchangePoint");
    }

    @Override
    public String toString() {
        return exchangePoint.getPath();
    }

    public File getExchangePoint() {
        return exchangePoint;
    }

    public void setExchangePoint(File _exchangePoint) {
        // The old value is kept so listeners receive both old and new.
        File oldDir = exchangePoint;
        this.exchangePoint = _exchangePoint;
        firePropertyChange("exchangePoint", oldDir, exchangePoint);
    }

}
