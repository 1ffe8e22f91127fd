package com.priretec.courier.ext.oapi.search;

/**
 * A search condition on a document field.
 */
public interface FilterField extends FilterValue {

    void setField(String fieldName);
}
