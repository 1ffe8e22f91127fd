/*
 * Orders byte arrays lexicographically by unsigned byte value (0 to 255), with a shorter array
 * sorting before a longer one that starts with it.
 */
package com.priretec.crypto.asn.util;

import java.util.Comparator;

public class ByteArrayLexOrder implements Comparator {

  public final int compare(Object    o1,
			   Object    o2) {
    byte[]    b1 = (byte[])o1;
    byte[]    b2 = (byte[])o2;

    for (int i = 0; i < b1.length && i < b2.length; i++) {
      if (b1[i] != b2[i]) {
	// Masking with 0xff keeps high bytes high: 0x80 against 0x01 gives 128 - 1 = 127, not a
	// negative result.
	return ((b1[i] & 0xff) - (b2[i] & 0xff));
      }
    }
    // shorter sorts first
    return(b1.length - b2.length);
  }
}
