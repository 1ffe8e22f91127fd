/*
 * Extends the base CSCP server settings with one exchange directory name, which defaults to
 * "route".
 */
package com.priretec.courier.si.transport.cscp;

/**
 * Параметры доступа к серверу CSCP с каталогом обмена.
 */
public class CSCPAccessContext extends CSCPBaseAccessContext {
	final static long serialVersionUID = 5732712429787376769L;

	String exchangePoint;

	public String toString() {
		// Appended right after the base form, which ends with sep, giving for example
		// ...:2000\route.
		return super.toString() + exchangePoint;
	}
	
	public void setDefaults() {
		super.setDefaults();
		exchangePoint = "route";
	}
	
	public String getExchangePoint() {
		return exchangePoint;
	}

	public void setExchangePoint(String point) {
		this.exchangePoint = point;
	}
}
