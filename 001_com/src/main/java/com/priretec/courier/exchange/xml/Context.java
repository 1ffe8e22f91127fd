/*
 * JAXB root whose params list is marshalled as repeated param elements. addParam appends in call
 * order and keeps duplicates.
 */
package com.priretec.courier.exchange.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement()
public class Context {
	private List<Param> params = new ArrayList<Param>();

	public Context() {
	}

	@XmlElement(name="param")
	public List<Param> getParams() {
		return params;
	}

	public void addParam(Param param) {
		params.add(param);
	}
}
