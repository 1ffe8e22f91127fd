/*
 * Declares a document's links to other documents. A link is created with makeLink from a parent
 * document and a type, and the lists of links can be filtered by link type and document type.
 */
package com.priretec.courier.ext.oapi;

import java.util.List;

/**
 * Extension object model: ContainerLinks, as 029's implementation and its callers use it.
 */
public interface ContainerLinks {

    Link makeLink(Document parent, String type) throws InternalErrorException;
    List<Link> getLinks();
    List<Link> getLinks(String linkType, String documentType);
    List<Link> getFathers();
    List<Link> getFathers(String linkType, String documentType);
    List<Link> getFathersByLinkType(String linkType);
    List<Link> getChilds();
    List<Link> getChilds(String linkType, String documentType);
    /**
     * save and restoreLinks both declare InternalErrorException.
     */
    void save() throws InternalErrorException;
    void restoreLinks() throws InternalErrorException;
    boolean equals(ContainerLinks otherCollection);
}
