/*
 * Holds a fixed license identifier and date as strings, read through package-private static
 * getters; License reports the identifier.
 */
package com.priretec.courier.admin.license;

public class LicenseID {

	private static String ID = "AD 11 04 FE D9 68 1A DA A8 97 CD A4 14 BA FE 49";
	private static String DATE = "12-12-2007 12:00";

	static String getID(){
		return ID;
	}

	static String getDate(){
		return DATE;
	}

}
