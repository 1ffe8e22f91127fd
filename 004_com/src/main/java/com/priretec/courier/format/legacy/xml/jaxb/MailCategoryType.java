package com.priretec.courier.format.legacy.xml.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * <p>Java class for MailCategoryType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="MailCategoryType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Ретроконверсия"/>
 *     &lt;enumeration value="Рассылка"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlEnum
public enum MailCategoryType {

	/**
	 * Constant names are English while the XML values are Russian, so name() never equals value().
	 * Write value() to the XML and read it back with fromValue.
	 */
	@XmlEnumValue("Ретроконверсия")
	Retroconversion("Ретроконверсия"),
	@XmlEnumValue("Рассылка")
	Sending("Рассылка");

	private final String value;

	MailCategoryType(final String v) {
		this.value = v;
	}

	public String value() {
		return this.value;
	}

	/**
	 * Exact, case-sensitive match on value(). Unknown text throws IllegalArgumentException, and
	 * null throws NullPointerException.
	 */
	public static MailCategoryType fromValue(final String v) {
		for (final MailCategoryType c : MailCategoryType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v.toString());
	}

}
