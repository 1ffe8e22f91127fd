/*
 * Unchecked exception without a message; it can be created only inside this package.
 */
package com.priretec.crypto.jca.provider.mscapi;

public final class RecipientInfoDecoded extends RuntimeException {

    RecipientInfoDecoded() {

    }

}
