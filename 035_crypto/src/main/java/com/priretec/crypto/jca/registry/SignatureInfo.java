/*
 * Registry entry for a signature algorithm, built from its XML element.
 */
package com.priretec.crypto.jca.registry;

import org.w3c.dom.Element;

public class SignatureInfo extends ItemInfo {
	
	public SignatureInfo(org.w3c.dom.Element xnode) {
		super(xnode);
	};
	
};
