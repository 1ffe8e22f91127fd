package com.priretec.courier.ext.oapi;

import java.util.Set;

/**
 * Extension object model: User, as 029's implementation and its callers use it.
 */
public interface User {

    String getName();
    Set<Signature> getSignatures() throws InternalErrorException;
    com.priretec.courier.doc.User getWrappedUser();
}
