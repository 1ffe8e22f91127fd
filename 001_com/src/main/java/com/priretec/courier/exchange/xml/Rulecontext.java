/*
 * Rule context element that takes all of its content from Context and adds repeated routecontext
 * children, filled through the returned list since there is no setter.
 */
package com.priretec.courier.exchange.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement()
public class Rulecontext extends Context{
	private List<Context> routecontext = new ArrayList<Context>();
	
	public Rulecontext() {
		super();
	}

	@XmlElement(name="routecontext")
	public List<Context> getRoutecontext() {
		return routecontext;
	}

}
