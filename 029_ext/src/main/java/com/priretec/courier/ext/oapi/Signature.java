package com.priretec.courier.ext.oapi;

/**
 * Extension object model: Signature, as 029's implementation and its callers use it.
 */
public interface Signature {

    String getDescription();
    User getUser() throws InternalErrorException;
    boolean equals(Object other);
}
