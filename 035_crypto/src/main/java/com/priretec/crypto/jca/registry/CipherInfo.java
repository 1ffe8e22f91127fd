/*
 * Parses a cipher entry's keysize attribute into a size range, a single size or a list of allowed
 * sizes, plus an optional step.
 */
package com.priretec.crypto.jca.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class CipherInfo extends ItemInfo {
	
	private String keyMinSize;
	private String keyMaxSize;
	private String step;
	private List sizes;
	
	public CipherInfo(org.w3c.dom.Element xnode) {
		super(xnode);
		String keySize=xnode.getAttribute("keysize");
		// A dash wins over commas: "512-4096" gives min 512 and max 4096; "128,192,256" fills the
		// list and leaves min and max null; "256" sets both to 256.
		int index=keySize.indexOf("-");
		if (index==-1) {
			index=keySize.indexOf(",");
			if (index==-1) {
				keyMaxSize=keySize;
				keyMinSize=keySize;
			} else {
				sizes=new ArrayList();
				StringTokenizer st=new StringTokenizer(keySize,",");
				while (st.hasMoreTokens()) {
					sizes.add(st.nextToken().trim());
				};
			};
		} else {
			keyMinSize=keySize.substring(0,index);
			keyMaxSize=keySize.substring(index+1);
		};
		step=xnode.getAttribute("step");
	};
	
	/**
	 * Parses on each call; this fails for the list form, where the value is null, and for an
	 * absent keysize, where it is empty.
	 */
	public int getKeyMinSize() {
		return Integer.parseInt(keyMinSize);	
	};
	
	public int getKeyMaxSize() {
		return Integer.parseInt(keyMaxSize);	
	};
	
	public int getStep() {
		if ( step.length()!=0 ) {
			return Integer.parseInt(step);
		};
		return 0;
	};
	
	public List getSizesList() {
		return sizes;
	};
	
};
