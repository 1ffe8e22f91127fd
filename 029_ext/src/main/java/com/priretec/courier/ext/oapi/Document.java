/*
 * Declares the extension-facing document: field and table access, destinations, content,
 * attributes and signatures, persistence and display. getWrappedDoc exposes the underlying Doc
 * from the document model.
 */
package com.priretec.courier.ext.oapi;

import com.priretec.courier.doc.Doc;

/**
 * Extension object model: Document, as 029's implementation and its callers use it.
 */
public interface Document {

    Field getField(String name);
    Field field(String name);
    Table getTable(String name);
    Table table(String name);
    String getType();
    String getTypeName();
    int getId();
    ContainerDestinations getDestinations();
    /**
     * The equals(Document) overload sits beside equals(Object) and hashCode. Only equals(Object)
     * is used by hash-based collections.
     */
    boolean equals(Document otherDocument);
    boolean equals(Object obj);
    int hashCode();
    DocumentContent getContent();
    ContainerAttributes getAttributes();
    ContainerSignatures getSignatures();
    /**
     * save, saveLinks and delete declare InternalErrorException.
     */
    void save() throws InternalErrorException;
    void saveLinks() throws InternalErrorException;
    void delete() throws InternalErrorException;
    void show();
    void show(boolean modal);
    boolean isModify();
    void setModify(boolean modify);
    Doc getWrappedDoc();
}
