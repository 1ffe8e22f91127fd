package com.priretec.courier.ext.oapi;

/**
 * Extension object model: Organization, as 029's implementation and its callers use it.
 */
public interface Organization {

    int getId();
    String getName();
    String getSystemName();
}
