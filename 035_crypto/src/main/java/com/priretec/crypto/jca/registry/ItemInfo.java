package com.priretec.crypto.jca.registry;

import org.w3c.dom.Element;

/**
 * Common part of the registry entries read from the providers XML: the attributes name and info.
 */
public class ItemInfo {
	
	protected String name;
	protected String info;
	
	public ItemInfo(Element xnode) {
		name = xnode.getAttribute("name");
		info = xnode.getAttribute("info");
	};
	
	public String getName() {
		return name;
	};
	
	public String getInfo() {
		return info;
	};
	
};
