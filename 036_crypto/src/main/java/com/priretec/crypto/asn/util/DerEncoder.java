/*
 * Contract for types that write their own DER encoding to a given output stream.
 */
package com.priretec.crypto.asn.util;

import java.io.IOException;
import java.io.OutputStream;

public interface DerEncoder {
  public void derEncode(OutputStream out) throws IOException;
}
