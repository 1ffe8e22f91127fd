/*
 * Declares the repository that finds, creates and copies Documents, and converts between them and
 * the underlying Doc and DocContent.
 */
package com.priretec.courier.ext.oapi;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.sml.interfaces.DocLockedException;

/**
 * Extension object model: RepositoryDoc, as 029's implementation and its callers use it.
 */
public interface RepositoryDoc {

    Document find(int docId) throws InternalErrorException;
    Document makeNewDocument(String docType) throws InternalErrorException;
    Document makeNewDocument(String docType, String ruleFill) throws InternalErrorException;
    Document makeCopy(Document source) throws InternalErrorException;
    Document makeDocument(Doc doc);
    Document makeDocument(DocContent dc);
    /**
     * getWrappedDoc and getWrapped(Document) have the same parameter and return types.
     */
    Doc getWrappedDoc(Document document);
    DocContent getWrappedContent(Document document);
    void close();
    /**
     * A lock is announced through this method, which may throw DocLockedException.
     * fireDocumentUnlock declares no exception.
     */
    void fireDocumentLock(Document document) throws DocLockedException;
    void fireDocumentUnlock(Document document);
    Doc getWrapped(Document document);
    DocContent getWrapped(DocumentContent content);
}
