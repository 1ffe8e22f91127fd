/*
 * Orders byte arrays by their first byte only, with bit 0x20 forced on, so first bytes differing
 * just in that bit compare equal; arrays must be non-empty.
 */
package com.priretec.crypto.asn.util;

import java.util.Comparator;

public class ByteArrayTagOrder implements Comparator {

  public final int compare(Object    o1,
			   Object    o2) {
    byte[]    b1 = (byte[])o1;
    byte[]    b2 = (byte[])o2;

    return((b1[0] | 0x20) - (b2[0] | 0x20));
  }
}
