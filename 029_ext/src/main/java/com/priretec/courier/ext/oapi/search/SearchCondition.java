/*
 * Declares a document search that is itself a FilterGroup, so conditions can be added to it
 * directly. It hands out FactoryFilter objects for attributes, fields or a named table, and has
 * methods that return the matching documents or their count.
 */
package com.priretec.courier.ext.oapi.search;

import com.priretec.courier.ext.oapi.Document;

import java.util.Collection;

/**
 * A document search: its conditions and the documents that meet them.
 */
public interface SearchCondition extends FilterGroup {

    String getDocumentType();

    void setDocumentType(String type);

    FactoryFilter getAttributes();

    FactoryFilter getFields();

    FactoryFilter getTable(String tableName);

    FactoryFilter table(String tableName);

    FilterGroup mekeGroup();

    Collection<Document> getList() throws Exception;

    Collection<Document> getDocs() throws Exception;

    int getCountDocs() throws Exception;

    Collection<Document> getDocs(Collection<Document> documents) throws Exception;

    Collection<Document> docs(Collection<Document> documents) throws Exception;
}
