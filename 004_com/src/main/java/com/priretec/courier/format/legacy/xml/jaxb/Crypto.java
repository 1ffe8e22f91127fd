/*
 * Binds three fixed XML string values to enum constants for JAXB, where value() gives a constant's
 * string and fromValue() maps a string back.
 */
package com.priretec.courier.format.legacy.xml.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum Crypto {

	@XmlEnumValue("Крипто-Про")
	КРИПТО_ПРО("Крипто-Про"),
	@XmlEnumValue("Домен-К")
	ДОМЕН_К("Домен-К"),
	@XmlEnumValue("Верба-OW")
	ВЕРБА_OW("Верба-OW");

	private final String value;

	Crypto(final String v) {
		this.value = v;
	}

	public String value() {
		return this.value;
	}

	public static Crypto fromValue(final String v) {
		for (final Crypto c : Crypto.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// An unmatched string throws IllegalArgumentException, while null throws
		// NullPointerException here.
		throw new IllegalArgumentException(v.toString());
	}

}
