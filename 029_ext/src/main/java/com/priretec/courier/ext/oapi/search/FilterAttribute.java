package com.priretec.courier.ext.oapi.search;

import com.priretec.courier.ext.oapi.Document;

/**
 * A search condition on a document attribute.
 */
public interface FilterAttribute extends FilterValue {

    void setAttribute(String nameAttribute);

    boolean isFilter(Document document);
}
