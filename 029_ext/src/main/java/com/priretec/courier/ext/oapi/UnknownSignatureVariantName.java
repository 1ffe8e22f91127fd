package com.priretec.courier.ext.oapi;

/**
 * The document type has no signature variant of the given name.
 */
public class UnknownSignatureVariantName extends Exception {

    public UnknownSignatureVariantName(String name) {
        super(name);
    }
}
