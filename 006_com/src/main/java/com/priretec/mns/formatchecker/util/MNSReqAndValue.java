/*
 * Splits a requisite string at its first colon into a name and a value; input of three characters
 * or fewer, or with no colon, becomes the name alone with an empty value.
 */
package com.priretec.mns.formatchecker.util;

public class MNSReqAndValue {
	
	protected String name = null;
	protected String value = "";
	
	public MNSReqAndValue( String req_and_value ){
		
		int len = req_and_value.length();
		
		if( len <= 3 ){
			//nothing to parse
			name = req_and_value;
		} else {								
			int colonPos = req_and_value.indexOf(':');			
			if( colonPos < 0 ){
				//nothing to parse			
				name = req_and_value;
			} else {
				name = req_and_value.substring(0, colonPos);
				colonPos ++;
				// For "КолДок:" the position moves past the end, so value keeps its empty default.
				if( colonPos < len ) value = req_and_value.substring(colonPos);
			}
		}
	}
	

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
	
	
	
}
