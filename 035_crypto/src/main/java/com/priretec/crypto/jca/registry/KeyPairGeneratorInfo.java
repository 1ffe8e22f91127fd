/*
 * Key pair generator entry; reuses the key-size parsing of CipherInfo unchanged.
 */
package com.priretec.crypto.jca.registry;

import java.util.Vector;

import org.w3c.dom.Element;

public class KeyPairGeneratorInfo extends CipherInfo {
	
	private Vector signatureList;

	public KeyPairGeneratorInfo(org.w3c.dom.Element xnode) {
		super(xnode);
	};
	
};
