/*
 * JAXB element with an orgName attribute and repeated rulecontext and accesscontext children. Both
 * lists are created with the object and exposed only through getters, so unmarshalling and callers
 * fill them in place.
 */
package com.priretec.courier.exchange.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement()
public class Add {
	private String orgName;
	private List<Rulecontext> rulecontext = new ArrayList<Rulecontext>();
	private List<Context> accesscontext = new ArrayList<Context>();
	
	@XmlAttribute(name="orgName")
	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	@XmlElement(name="rulecontext")

	public List<Rulecontext> getRulecontext() {
		return rulecontext;
	}

	@XmlElement(name="accesscontext")
	public List<Context> getAccesscontext() {
		return accesscontext;
	}

	public void addParam(Param param) {
	}
}
