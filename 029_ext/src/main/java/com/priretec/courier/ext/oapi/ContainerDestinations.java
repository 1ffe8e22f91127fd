/*
 * Declares the set of destination organization names of a document. Every method declares
 * InternalErrorException, even the queries contains, allDestinations and getNames.
 */
package com.priretec.courier.ext.oapi;

import java.util.Collection;

/**
 * Extension object model: ContainerDestinations, as 029's implementation and its callers use it.
 */
public interface ContainerDestinations {

    void clear() throws InternalErrorException;
    void setDefault() throws InternalErrorException;
    void add(String orgName) throws InternalErrorException;
    /**
     * Adds a whole collection of names in one call, alongside the single-name add.
     */
    void add(Collection<String> names) throws InternalErrorException;
    void remove(String orgName) throws InternalErrorException;
    boolean contains(String orgName) throws InternalErrorException;
    String[] allDestinations() throws InternalErrorException;
    Collection<String> getNames() throws InternalErrorException;
}
