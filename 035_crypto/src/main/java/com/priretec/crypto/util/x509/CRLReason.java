/*
 * Maps CRL revocation reason codes to their names through a fixed table built once at class load.
 * Both lookups return "" for a null code.
 */
package com.priretec.crypto.util.x509;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import sun.security.x509.X509CRLEntryImpl;

public class CRLReason implements Serializable  {
	
	/**
	 * Raw unmodifiable Map keyed by Integer. Any code outside the table, such as 7 or 11, gets
	 * null rather than a name.
	 */
	private static final Map crlReason = createUnmodifiableMap();
	  
    private static Map createUnmodifiableMap(){
    	HashMap hashMap = new HashMap(10);
    	hashMap.put(new Integer(0 ), "unspecified");
    	hashMap.put(new Integer(1 ), "keyCompromise");
    	hashMap.put(new Integer(2 ), "cACompromise");
    	hashMap.put(new Integer(3 ), "affiliationChanged");
    	hashMap.put(new Integer(4 ), "superseded");
    	hashMap.put(new Integer(5 ), "cessationOfOperation");
    	hashMap.put(new Integer(6 ), "certificateHold");
    	hashMap.put(new Integer(8 ), "removeFromCRL");
    	hashMap.put(new Integer(9 ), "privilegeWithdrawn");
    	hashMap.put(new Integer(10), "aACompromise");
    	return Collections.unmodifiableMap(hashMap);
      }
    
    public static String getReasonString(Integer reason)
	{
		// Integer keys compare by value, so an autoboxed code finds its entry; for example, 1
		// gives "keyCompromise".
		return (null == reason) ? "" : (String)crlReason.get(reason);
	}

	public static String getReasonString(X509CRLEntryImpl crlEntry) throws IOException 
	{
		// An IOException from getReasonCode propagates from here, unlike CRLImpl.getReasonString,
		// which catches it.
		return getReasonString(crlEntry.getReasonCode());
	}

}
