/*
 * Binds a document wrapper to its content and owns that content's four containers for fields,
 * tables, links and attachments, which init builds in each constructor. The core DocContent is
 * either the one passed in or, when none was given, read from the document on each access. Field
 * and table lookups delegate to the containers, and close() passes shutdown on to three of them.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.oapi.ContainerAttaches;
import com.priretec.courier.ext.oapi.ContainerFields;
import com.priretec.courier.ext.oapi.ContainerLinks;
import com.priretec.courier.ext.oapi.ContainerTables;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.DocumentContent;
import com.priretec.courier.ext.oapi.Field;
import com.priretec.courier.ext.oapi.Table;

public class DocumentContentImpl implements DocumentContent{

    /**
     * When null, getWrappedContent reads the document's current content on every call instead of a
     * fixed one.
     */
    private DocContent dc;
    private DocumentImpl document;
    private ContainerFieldsImpl fields;
    private ContainerTablesImpl tables;
    private ContainerLinksImpl links;
    private ContainerAttaches attaches;

    /**
     * document must be non-null, because init() asks it for its content-change listener.
     */
    DocumentContentImpl(DocumentImpl document, DocContent dc) {
        this.document = document;
        this.dc = dc;
        init();
    }

    DocumentContentImpl (DocumentImpl doc) {
        document = doc;
        dc = null;
        init();
    }

// -----------------------------------------------------
//  OApi
// -----------------------------------------------------
    public Document getDocument() {
        return document;
    }

    public ContainerFields getFields() {
        return fields;
    }

    public ContainerTables getTables() {
        return tables;
    }

    @Override
    public ContainerLinks getLinks() {
        return  links;
    }

    public ContainerAttaches getAttaches() {
        return attaches;
    }

    public Field field(String name) {
        return fields.getField(name); 
    }

    public Field getField(String name) {
        return fields.getField(name); 
    }

    public Table table(String name) {
        return tables.getTable(name); 
    }

    public Table getTable(String name) {
        return tables.getTable(name); 
    }

    public boolean equals(DocumentContent otherContent) {
        // Two contents count as equal when their documents are equal, even if they wrap different
        // DocContent objects.
        if(otherContent instanceof DocumentContentImpl) {
            DocumentContentImpl other = (DocumentContentImpl) otherContent;
            if(this==other)
                return true;
            else
                return document.equals(other.document);
        } else
            return false;
    }

//-----------------------------------------------------
// Friend methods
//-----------------------------------------------------
    DocContent getWrappedContent() {
        // A content built with the one-argument constructor always follows the document's current
        // content.
        return dc!=null ? dc : document.getWrappedDoc().getContent();
    }

    DocField getWrappedField(String name) {
        return getWrappedContent().getField(name);
    }

    IDocTable getWrappedTable(String name) {
        return getWrappedContent().getTable(name);
    }

    RepositoryDocImpl getRepository() {
        return document.getRepository();
    }

    void close() {
        // The attachment container is not closed here.
        fields.close();
        tables.close();
        links.close();
    }

    /**
     * The containers need this object already assigned to its fields, so init runs last in each
     * constructor. Only the field and table containers get the document's content-change listener,
     * so only their property changes reach the document.
     */
    private void init() {
        fields = new ContainerFieldsImpl(this);
        tables = new ContainerTablesImpl(this);
        links = new ContainerLinksImpl(this);
        attaches = new ContainerAttachesImpl(this);

        fields.addPropertyListener(document.getContentChangeListener());
        tables.addPropertyListener(document.getContentChangeListener());
    }

}
