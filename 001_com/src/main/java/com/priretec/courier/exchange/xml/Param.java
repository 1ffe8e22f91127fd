/*
 * Name/value pair marshalled as two JAXB attributes. Any object given as a value is stored as its
 * toString text, so getValue always returns a String or null.
 */
package com.priretec.courier.exchange.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement()
public class Param {
	private String name;
	private String value;

	public Param() {
	}

	public Param(String name, Object value) {
		this.name = name;
		setValue(value);
	}

	@XmlAttribute(name="name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute(name="value")
	public String getValue() {
		return value;
	}

	public void setValue(Object value) {
		// A null value stays null rather than becoming the text "null". For example, an Integer 5
		// is kept as "5".
		this.value = value == null ? null : value.toString();
	}
}
