/*
 * Holds the single base directory for file exchange; setDefaults points it at a relative
 * "ExchangePoint" directory and toString shows its path.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.si.transport.AccessContext;

import java.io.File;

/**
 *  Контекст обмена файлами через каталог
 */
public class FileAccessContext extends AccessContext {
    static final long serialVersionUID = -7769457158466117349L;
    File exchangePoint;

    public String toString() {
		// Throws NullPointerException if neither setDefaults nor setExchangePoint has set the
		// field.
		return exchangePoint.getPath();
    }

    public void setDefaults() {
		super.setDefaults();
		exchangePoint = new File("ExchangePoint");
    }

    public File getExchangePoint() {
		return exchangePoint;
    }

    public void setExchangePoint(File point) {
		exchangePoint = point;
    }
}
