package com.priretec.courier.ext.oapi.search;

import com.priretec.courier.ext.oapi.Document;

/**
 * One condition of a document search.
 */
public interface Filter {

    int getType();

    String getDocumentType();

    boolean isFilter(Document document);
}
