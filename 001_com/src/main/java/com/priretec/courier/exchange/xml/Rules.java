/*
 * Root "rules" element holding the repeated add entries, which are filled through the list
 * returned by the getter.
 */
package com.priretec.courier.exchange.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="rules")
public class Rules {
	private List<Add> add = new ArrayList<Add>();

	@XmlElement(name="add")
	public List<Add> getAdd() {
		return add;
	}

}
