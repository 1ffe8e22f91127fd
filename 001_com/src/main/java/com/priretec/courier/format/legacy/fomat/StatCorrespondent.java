/*
 * Mutable bean that pairs a recipient system name with a type string. The no-argument constructor
 * leaves both fields null until the setters run.
 */
package com.priretec.courier.format.legacy.fomat;

/**
 * Recipient description for a packet: system name and type.
 */
public class StatCorrespondent {
	private String systemName;
	private String type;

	public StatCorrespondent() {
	}

	public StatCorrespondent(String systemName, String type) {
		this.systemName = systemName;
		this.type = type;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getType() {
		return type;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public void setType(String type) {
		this.type = type;
	}

}
