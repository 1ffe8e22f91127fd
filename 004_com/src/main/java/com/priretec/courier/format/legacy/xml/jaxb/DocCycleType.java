/*
 * Binds seven fixed XML string values to enum constants for JAXB, where value() gives a constant's
 * string and fromValue() maps a string back.
 */
package com.priretec.courier.format.legacy.xml.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum DocCycleType {

	@XmlEnumValue("СведенияПФР")
	СВЕДЕНИЯ_ПФР("СведенияПФР"),
	@XmlEnumValue("УточнениеПлатежей")
	УТОЧНЕНИЕ_ПЛАТЕЖЕЙ("УточнениеПлатежей"),
	@XmlEnumValue("Декларация")
	ДЕКЛАРАЦИЯ("Декларация"),
	@XmlEnumValue("Письмо")
	ПИСЬМО("Письмо"),
	@XmlEnumValue("ОшибкаОбработкиПакета")
	ОШИБКА_ОБРАБОТКИ_ПАКЕТА("ОшибкаОбработкиПакета"),
	@XmlEnumValue("РегистрацияСертификатов")
	РЕГИСТРАЦИЯ_СЕРТИФИКАТОВ("РегистрацияСертификатов"),
	@XmlEnumValue("ЗапросыФССП")
	ЗАПРОСЫ_ФССП("ЗапросыФССП");

	private final String value;

	DocCycleType(final String v) {
		this.value = v;
	}

	public String value() {
		return this.value;
	}

	/**
	 * Matching is exact and case-sensitive, scanning the constants in declaration order.
	 */
	public static DocCycleType fromValue(final String v) {
		for (final DocCycleType c : DocCycleType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// This line is reached only when no constant matches, and a null argument throws
		// NullPointerException here instead.
		throw new IllegalArgumentException(v.toString());
	}

}
