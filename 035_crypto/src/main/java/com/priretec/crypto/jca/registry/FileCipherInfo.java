/*
 * Registry entry for a file cipher, built from its XML element.
 */
package com.priretec.crypto.jca.registry;

import org.w3c.dom.Element;

public class FileCipherInfo extends ItemInfo {
	
	public FileCipherInfo(org.w3c.dom.Element xnode) {
		super(xnode);
	};
	
};
