/*
 * Marker type with no members, returned by every ICryptoEngine operation.
 */
package com.priretec.crypto.jca.ext;

public interface ICryptoResult {
}
