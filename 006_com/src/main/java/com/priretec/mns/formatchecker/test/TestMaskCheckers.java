/*
 * Builds a format cache from the ./XDesc directory, then runs the mask checks described by the XML
 * file named in the first argument.
 */
package com.priretec.mns.formatchecker.test;

import com.priretec.mns.formatchecker.MNSFormatCache;

public class TestMaskCheckers {

	public TestMaskCheckers()
	{
	}
	
    public static void main(String[] args) 
    {

    	MNSFormatCache schemaCache = new MNSFormatCache("./XDesc");
    	
    	MaskCheckerTestCases mctc = new MaskCheckerTestCases(args[0], schemaCache);
    	mctc.test();
        
    }
    
}
