/*
 * The fixed set of names that UDCUtil accepts as UDC system names.
 */
package com.priretec.courier.util.udc;

public enum UDCSystemName {
	UDC,
	Belinfonalog;
}
