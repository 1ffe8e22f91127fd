package com.priretec.courier.si.transport.smtp;

import java.io.File;

/**
 * Настройки обмена с налоговым органом письмами-файлами (.eml) через точку обмена - папку, которую
 * забирает и наполняет почтовая программа абонента.
 */
public class MNSJavaMailToFileTransportAccessContext extends MNSJavaMailAccessContext190R {

	private static final long serialVersionUID = 1L;

	private File exchangePoint;

	public File getExchangePoint() {
		return exchangePoint;
	}

	public void setExchangePoint(File exchangePoint) {
		this.exchangePoint = exchangePoint;
	}
}
