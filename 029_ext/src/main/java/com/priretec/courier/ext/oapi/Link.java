package com.priretec.courier.ext.oapi;

/**
 * Extension object model: Link, as 029's implementation and its callers use it.
 */
public interface Link {

    Document getFather() throws InternalErrorException;
    Document getChild() throws InternalErrorException;
    String getType();
    boolean isDelete();
    void setDelete(boolean delete);
}
