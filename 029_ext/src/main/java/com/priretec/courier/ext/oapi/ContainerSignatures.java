package com.priretec.courier.ext.oapi;

import java.util.List;

/**
 * Extension object model: ContainerSignatures, as 029's implementation and its callers use it.
 */
public interface ContainerSignatures {

    void clear() throws InternalErrorException;
    void add(Signature signature) throws InternalErrorException;
    void remove(Signature signature) throws InternalErrorException;
    boolean contains(Signature signature) throws InternalErrorException;
    List<Signature> getSignatures() throws InternalErrorException;
}
