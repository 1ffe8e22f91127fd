/*
 * Base for contexts that check signed data against the data, returning a SignatureBlockItem.
 */
package com.priretec.crypto.jca.ext;

public abstract class AbstractSignContext {

    public abstract SignatureBlockItem validate(byte[] data, byte[] signedData);
}
