package com.priretec.courier.ext.oapi.search;

/**
 * Search conditions joined by AND or OR.
 */
public interface FilterGroup {

    void add(Filter filter);

    void add(Filter filter, String addType);
}
