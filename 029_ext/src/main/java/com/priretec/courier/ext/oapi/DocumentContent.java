package com.priretec.courier.ext.oapi;

/**
 * Extension object model: DocumentContent, as 029's implementation and its callers use it.
 */
public interface DocumentContent {

    Document getDocument();
    ContainerFields getFields();
    ContainerTables getTables();
    ContainerLinks getLinks();
    ContainerAttaches getAttaches();
    Field field(String name);
    Field getField(String name);
    Table table(String name);
    Table getTable(String name);
    boolean equals(DocumentContent otherContent);
}
