/*
 * Holds an export destination's display name and system name, both fixed at construction; toString
 * returns only the display name.
 */
package com.priretec.dictionary.view.upgrade;

public class UpgradeDestination {

	private final String systemName;
	
	private final String name;
	
	public UpgradeDestination(String name, String systemName) {
		
		super();
		
		this.name = name;
		
		this.systemName = systemName;
	}

	public String getSystemName() {
		
		return systemName;
	}

	public String getName() {
		
		return name;
	}

	@Override
	public String toString() {
		
		return name;
	}
}
